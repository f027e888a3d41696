/*
 * Binds AbstractSendMsgReview to applications whose source entity is conm_purendagrt, linking them
 * to scc_termination bills through srcbillid.
 */
package kd.scm.scc.common.util;

public class SendMsgEndReviewapplyAudit extends AbstractSendMsgReview {
    @Override
    protected String getSrcBillName() {
        return "conm_purendagrt";
    }

    @Override
    protected String getBillName() {
        return "scc_termination";
    }

    @Override
    protected String getSrcIdName() {
        return "srcbillid";
    }


}
