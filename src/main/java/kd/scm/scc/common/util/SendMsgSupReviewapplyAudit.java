/*
 * Binds AbstractSendMsgReview to applications whose source entity is conm_pursupagrt, linking them
 * to scc_supplement bills through srcbillid.
 */
package kd.scm.scc.common.util;

public class SendMsgSupReviewapplyAudit extends AbstractSendMsgReview {

    @Override
    protected String getSrcBillName() {
        return "conm_pursupagrt";
    }

    @Override
    protected String getBillName() {
        return "scc_supplement";
    }

    @Override
    protected String getSrcIdName() {
        return "srcbillid";
    }


}
