/*
 * Supplies AbstractSendMsgCopublish with the names for changed contracts: source entity
 * conm_xpurcontract, collaborative bill scc_change, bill number field changebillno and link field
 * srcid.
 */
package kd.scm.scc.common.util;

/**
 * @Description 合同变更（额外合同）-供应商协同消息单据流转
 */
public class SendMsgConChnageCopublish extends AbstractSendMsgCopublish {

    @Override
    protected String getSrcBillName() {
        return "conm_xpurcontract";
    }

    @Override
    protected String getBillName() {
        return "scc_change";
    }

    @Override
    protected String getSrcBillNoName() {
        return "changebillno";
    }

    @Override
    protected String getSrcIdName() {
        return "srcid";
    }
}
