/*
 * Supplies AbstractSendMsgAudit with the changed-contract names conm_xpurcontract, scc_change and
 * link field srcid, and answers false to isCopublish.
 */
package kd.scm.scc.common.util;

/**
 * @Description 合同变更（额外合同）-供应商消息单据流转
 */
public class SendMsgWhenConChangeAudit extends AbstractSendMsgAudit {

    @Override
    public String getSrcBillName() {
        return "conm_xpurcontract";
    }

    @Override
    public String getBillName() {
        return "scc_change";
    }

    @Override
    public String getSrcIdName() {
        return "srcid";
    }

    @Override
    protected boolean isCopublish() {
        return false;
    }
}
