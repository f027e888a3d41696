/*
 * Supplies AbstractSendMsgCopublish with the names for purchase contracts: source entity
 * conm_purcontract, collaborative bill scc_purchase, bill number field billno and link field
 * srcid.
 */
package kd.scm.scc.common.util;

/**
 * @Description 采购合同-供应商协同信息单据流转
 */
public class SendMsgContractCopublish extends AbstractSendMsgCopublish {

    @Override
    protected String getSrcBillName() {
        return "conm_purcontract";
    }

    @Override
    protected String getBillName() {
        return "scc_purchase";
    }

    @Override
    protected String getSrcBillNoName() {
        return "billno";
    }

    @Override
    protected String getSrcIdName() {
        return "srcid";
    }
}
