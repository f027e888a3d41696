/*
 * Supplies AbstractSendMsgCopublish with the termination names: source conm_purendagrt,
 * collaborative bill scc_termination, bill number field billno and link field srcbillid.
 */
package kd.scm.scc.common.util;

/** 
 * @Description 终止/解除协议-供应商协同消息单据流转
 */
public class SendMsgWhenEndagrtCopublish extends AbstractSendMsgCopublish {

    @Override
    protected String getSrcBillName() {
        return "conm_purendagrt";
    }

    @Override
    protected String getBillName() {
        return "scc_termination";
    }

    @Override
    protected String getSrcBillNoName() {
        return "billno";
    }

    @Override
    protected String getSrcIdName() {
        return "srcbillid";
    }

}
