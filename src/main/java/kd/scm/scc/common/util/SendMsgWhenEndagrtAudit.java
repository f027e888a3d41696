/*
 * Supplies AbstractSendMsgAudit with the termination names conm_purendagrt, scc_termination and
 * link field srcbillid, and answers false to isCopublish.
 */
package kd.scm.scc.common.util;

/**
 * @Description 终止/解除协议单据审核后-供应商消息单据流转
 */
public class SendMsgWhenEndagrtAudit extends AbstractSendMsgAudit {

    @Override
    public String getSrcBillName() {
        return "conm_purendagrt";
    }

    @Override
    public String getBillName() {
        return "scc_termination";
    }

    @Override
    public String getSrcIdName() {
        return "srcbillid";
    }

    @Override
    protected boolean isCopublish() {
        return false;
    }
}
