/*
 * Applies contract lifecycle events to arrays of contract bills. Most methods only stamp status
 * codes, operators and dates on the objects passed in, and the caller must save them. conUnpublish
 * and conmSignFinish act at once through operations and attachment helpers. conmBizterminate and
 * conmBizvalid also load the matching scc_purchase bills by bill number, change them and save
 * them. In conmBizvalid, change bills sort source-entry ids into update and delete sets. The
 * source contract's rows are then split into matched rows and rows to add, and the private entry
 * helpers rewrite each entry collection of the purchase contract from them.
 */
package kd.scm.scc.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msbd.changemodel.business.helper.ChangeModelHelper;
import kd.scm.common.util.AttachmentUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ExceptionUtil;

public class ContractServiceUtil {
	private static Log log = LogFactory.getLog(ContractServiceUtil.class);

	/**
	 * Entry property names that updateEntry never copies from the source row. isUnContains returns
	 * false for exactly these names. addEntry does not consult this list.
	 */
	final static String[] UN_CONTAIN_PROS = { "id", "billno", "seq", "srcbillid", "srcbillentryid", "srcbillentryseq",
			"payentrysrcid", "termentrysrcid" };

	/**
	 * Sorts the bills by billstatus: "A" bills are deleted, "C" bills are unaudited and then
	 * deleted, and any other status is ignored. The entity name comes from objs[0], so all bills
	 * must share one entity type. objs[0] is only read when a set is non-empty, so an empty array
	 * does nothing. A failure writes status "part" and errmsg into dataMap. If both groups fail,
	 * the later errmsg overwrites the earlier one. Full success leaves dataMap untouched.
	 */
	public static void conUnpublish(DynamicObject[] objs, Map<String, Object> dataMap) {
		Set<Long> saveIDSet = new HashSet<Long>(1024);
		Set<Long> auditIDSet = new HashSet<Long>(1024);
		for (DynamicObject obj : objs) {
			// 将已暂存状态的合同作为一组
			if ("A".equals(obj.getString("billstatus"))) {
				saveIDSet.add(obj.getLong("id"));
			}
			// 将已审核状态的合同作为一组
			if ("C".equals(obj.getString("billstatus"))) {
				auditIDSet.add(obj.getLong("id"));
			}
		}
		// 已审核状态的合同走 撤销-删除流程
		if (auditIDSet.size() > 0) {
			OperateOption option = OperateOption.create();
			// The same option object, with isStrict set to "false", is passed to both the unaudit
			// and the delete operation.
			option.setVariableValue("isStrict", "false");
			OperationResult unauditResult = OperationServiceHelper.executeOperate("unaudit",
					objs[0].getDataEntityType().getName(), auditIDSet.toArray(), option);
			String errmsg = null;
			if (!unauditResult.isSuccess()) {
				log.info(ExceptionUtil.getErrorInfoDetails(unauditResult.getAllErrorOrValidateInfo()));
				errmsg = ExceptionUtil.getErrorInfoDetails(unauditResult.getAllErrorOrValidateInfo());
				dataMap.put("status", "part");
				dataMap.put("errmsg", errmsg);
			} else {
				// The delete runs only when the unaudit succeeded. A failed unaudit therefore
				// leaves the audited group in place.
				OperationResult deleteResult = OperationServiceHelper.executeOperate("delete",
						objs[0].getDataEntityType().getName(), auditIDSet.toArray(), option);
				if (!deleteResult.isSuccess()) {
					log.info(ExceptionUtil.getErrorInfoDetails(deleteResult.getAllErrorOrValidateInfo()));
					errmsg = ExceptionUtil.getErrorInfoDetails(deleteResult.getAllErrorOrValidateInfo());
					dataMap.put("status", "part");
					dataMap.put("errmsg", errmsg);
				}
			}
		}
		// 已暂存状态的合同走删除流程
		if (saveIDSet.size() > 0) {
			OperateOption option = OperateOption.create();
			option.setVariableValue("isStrict", "false");
			OperationResult deleteResult = OperationServiceHelper.executeOperate("delete",
					objs[0].getDataEntityType().getName(), saveIDSet.toArray(), option);
			String errmsg = null;
			if (!deleteResult.isSuccess()) {
				log.info(ExceptionUtil.getErrorInfoDetails(deleteResult.getAllErrorOrValidateInfo()));
				errmsg = ExceptionUtil.getErrorInfoDetails(deleteResult.getAllErrorOrValidateInfo());
				dataMap.put("status", "part");
				dataMap.put("errmsg", errmsg);
			}
		}
	}

	/**
	 * Sets signstatus "B", the same code conmSignFinish sets, but leaves attachments alone. The
	 * change is in memory only.
	 */
	public static void conmSignconfirm(DynamicObject[] objs, Date optime) {
		for (DynamicObject obj : objs) {
			obj.set("signstatus", "B");
			obj.set("signdate", optime);
		}
	}

	/**
	 * The review methods differ only in the reviewstatus code they write: progress "B", passed
	 * "C", reject "D" and reset "A". Each also stamps reviewdate with optime.
	 */
	public static void conmReviewProgress(DynamicObject[] objs, Long operator, Date optime) {
		for (DynamicObject obj : objs) {
			obj.set("reviewstatus", "B");
			obj.set("reviewdate", optime);
		}
	}

	public static void conmReviewPassed(DynamicObject[] objs, Long operator, Date optime) {
		for (DynamicObject obj : objs) {
			obj.set("reviewstatus", "C");
			obj.set("reviewdate", optime);
		}
	}

	public static void conmReviewReject(DynamicObject[] objs, Long operator, Date optime) {
		for (DynamicObject obj : objs) {
			obj.set("reviewstatus", "D");
			obj.set("reviewdate", optime);
		}
	}

	public static void conmReviewReset(DynamicObject[] objs, Long operator, Date optime) {
		for (DynamicObject obj : objs) {
			obj.set("reviewstatus", "A");
			obj.set("reviewdate", optime);
		}
	}

	/**
	 * For each bill, this clears the target's signattachment files, copies the source bill's
	 * signattachment files in, and stores the resulting file count. The delete must come first, or
	 * the count would include files left over from earlier.
	 */
	public static void conmSignFinish(DynamicObject[] objs, Long operator, Date optime, String srcentity,
			String tarentity) {
		for (DynamicObject obj : objs) {
			obj.set("signstatus", "B");
			obj.set("signdate", optime);
			Long tarId = obj.getLong("id");
			AttachmentUtil.deleteAttachements(tarentity, tarId, "signattachment");
			// 拷贝附件
			if ("scc_purchase".equals(tarentity) || "scc_change".equals(tarentity)) {
				// For these two target entities the source id comes from the first billentry row,
				// so such a bill needs at least one entry. Other entities read srcbillid from the
				// head.
				String srcId = obj.getDynamicObjectCollection("billentry").get(0).getString("srcbillid");
				SccAttachMentUtil.copyAttachMent(srcentity, srcId, "signattachment", tarentity, tarId, "signattachment");
			} else {
				String srcId = obj.getString("srcbillid");
				SccAttachMentUtil.copyAttachMent(srcentity, srcId, "signattachment", tarentity, tarId, "signattachment");
			}
			List<Map<String, Object>> signattachment = AttachmentUtil.getAttachmentFile(tarentity, tarId,
					"signattachment");
			// The count is read back after the copy, so it reflects what the attachment store now
			// holds for the target.
			obj.set("signattachmentcount", signattachment.size());
		}

	}

	/**
	 * Party-A signing writes code "E", the same code conmSignUpload writes. Party-B signing writes
	 * "D".
	 */
	public static void conmSignPartA(DynamicObject[] objs, Long operator, Date optime) {
		for (DynamicObject obj : objs) {
			obj.set("signstatus", "E");
			obj.set("signdate", optime);
		}
	}

	public static void conmSignPartB(DynamicObject[] objs, Long operator, Date optime) {
		for (DynamicObject obj : objs) {
			obj.set("signstatus", "D");
			obj.set("signdate", optime);
		}
	}

	/**
	 * Unlike the other sign methods, this one clears signdate instead of stamping optime.
	 */
	public static void conmSignUpload(DynamicObject[] objs, Long operator, Date optime) {
		for (DynamicObject obj : objs) {
			obj.set("signstatus", "E");
			obj.set("signdate", null);
		}
	}

	/**
	 * Maps the operation to billstatus: audit gives "C", submit gives "B", and unaudit or unsubmit
	 * gives "A". Any other opType leaves the bill unchanged. A null opType throws in the string
	 * switch.
	 */
	public static void conmBillStatusChange(DynamicObject[] objs, String opType) {
		for (DynamicObject obj : objs) {
			switch (opType) {
			case "audit":
				obj.set("billstatus", "C");
				break;
			case "unaudit":
				obj.set("billstatus", "A");
				break;
			case "submit":
				obj.set("billstatus", "B");
				break;
			case "unsubmit":
				obj.set("billstatus", "A");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clears both signstatus and signdate to null, undoing any of the sign methods above.
	 */
	public static void conmSignRevoke(DynamicObject[] objs, Long operator, Date optime) {
		for (DynamicObject obj : objs) {
			obj.set("signstatus", null);
			obj.set("signdate", null);
		}

	}

	/**
	 * Marks the bills invalid with validstatus "C", and records operator and optime in the valid
	 * fields.
	 */
	public static void conmBizinvalid(DynamicObject[] objs, Long operator, Date optime) {
		for (DynamicObject obj : objs) {
			obj.set("validstatus", "C");
			obj.set("valider_id", operator);
			obj.set("validdate", optime);
		}

	}

	/**
	 * Stamps the termination fields on the given bills. These are not saved here. Only when
	 * tarentity is scc_termination are the referenced scc_purchase contracts, matched by
	 * conbillno, loaded, stamped the same way and saved.
	 */
	public static void conmBizterminate(DynamicObject[] objs, Long operator, Date optime, String tarentity) {
		// A set, so termination bills pointing at the same contract number load that contract only
		// once.
		Set<String> needTerminateCon = new HashSet<String>(1024);
		for (DynamicObject obj : objs) {
			obj.set("terminatestatus", "B");
			obj.set("terminator_id", operator);
			obj.set("terminatedate", optime);
			if ("scc_termination".equals(tarentity)) {
				needTerminateCon.add(obj.getString("conbillno"));
			}
		}

		if (needTerminateCon.size() > 0) {
			QFilter conQfilter = new QFilter("billno", "in", needTerminateCon);
			String selectors = ContractServiceUtil.getBillSelector("scc_purchase");
			DynamicObject[] conObjs = BusinessDataServiceHelper.load("scc_purchase", selectors, conQfilter.toArray());
			for (DynamicObject con : conObjs) {
				con.set("terminatestatus", "B");
				con.set("terminator_id", operator);
				con.set("terminatedate", optime);
			}
			SaveServiceHelper.save(conObjs);
		}
	}

	/**
	 * Stamps valid fields on the given bills. For scc_change bills it also writes the approved
	 * changes back into the matching scc_purchase contracts. bills holds the ids of the
	 * conm_xpurcontract change bills to read. Only the map's keys are used later, so a duplicate
	 * conbillno simply collapses.
	 */
	public static void conmBizvalid(DynamicObject[] objs, Long operator, Date optime, String tarEntity,
			List<Long> bills) {
		Map<String, DynamicObject> conBillno_ChangeMap = new HashMap<String, DynamicObject>(1024);
		for (DynamicObject obj : objs) {
			obj.set("validstatus", "B");
			obj.set("valider_id", operator);
			obj.set("validdate", optime);
			if ("scc_change".equals(tarEntity)) {

				conBillno_ChangeMap.put(obj.getString("conbillno"), obj);
			}
		}
		if (conBillno_ChangeMap.size() > 0) {
			// This empty object is created only so that its entity type can be handed to
			// ChangeModelHelper for the list of head writeback properties.
			DynamicObject contractChange = ORM.create().newDynamicObject("conm_xpurcontract");
			QFilter conQfilter = new QFilter("billno", "in", conBillno_ChangeMap.keySet());
			String selectors = ContractServiceUtil.getBillSelector("scc_purchase");
			DynamicObject[] conObjs = BusinessDataServiceHelper.load("scc_purchase", selectors, conQfilter.toArray());
			String srcConSelectors = ContractServiceUtil.getBillSelector("conm_purcontract");
			// The source contracts are matched by the same bill-number filter, so each purchase
			// contract and its source share a billno.
			DynamicObject[] srcConObjs = BusinessDataServiceHelper.load("conm_purcontract", srcConSelectors,
					conQfilter.toArray());
			QFilter conChangeQfilter = new QFilter("id", "in", bills);
			String srcConChangeSelectors = ContractServiceUtil.getBillSelector("conm_xpurcontract");
			DynamicObject[] srcConChangeObjs = BusinessDataServiceHelper.load("conm_xpurcontract",
					srcConChangeSelectors, conChangeQfilter.toArray());
			Set<Long> upConIdSet = new HashSet<Long>(1024);
			Set<Long> delConIdSet = new HashSet<Long>(1024);
			Set<Long> allEntryIDSet = new HashSet<Long>(1024);
			// Each change row lands in one set by its change type. For example, type "B" with
			// source id 101 goes to upConIdSet, and any type other than "A" or "B" goes to
			// delConIdSet. "A" rows are skipped. A null change type throws.
			for (DynamicObject srcConChange : srcConChangeObjs) {
				getConEntryIdSetByChangetype(upConIdSet, delConIdSet, srcConChange, "billentry", "billentrychangetype",
						"billentrysrcid");
				getConEntryIdSetByChangetype(upConIdSet, delConIdSet, srcConChange, "payentry", "payentrychangetype",
						"payentrysrcid");
				getConEntryIdSetByChangetype(upConIdSet, delConIdSet, srcConChange, "termentry", "termentrychangetype",
						"termentrysrcid");

			}
			// The union decides how source rows are split. A source row whose id is in either set
			// counts as existing. Every other row of the source contract goes into the add maps
			// and is appended.
			allEntryIDSet.addAll(upConIdSet);
			allEntryIDSet.addAll(delConIdSet);
			// 源合同的合同基础分录
			Map<String, Map<Long, DynamicObject>> conBillno_Entry = new HashMap<String, Map<Long, DynamicObject>>(1024);
			// 源合同的合同付款方案
			Map<String, Map<Long, DynamicObject>> conBillno_PayEntry = new HashMap<String, Map<Long, DynamicObject>>(1024);
			// 源合同的里程碑
			Map<String, Map<Long, DynamicObject>> conBillno_TermEntry = new HashMap<String, Map<Long, DynamicObject>>(1024);
			// 新增的基础
			Map<String, Map<Long, DynamicObject>> conBillno_AddEntry = new HashMap<String, Map<Long, DynamicObject>>(1024);
			// 新增的付款
			Map<String, Map<Long, DynamicObject>> conBillno_AddPayEntry = new HashMap<String, Map<Long, DynamicObject>>(1024);
			// 新增的里程碑
			Map<String, Map<Long, DynamicObject>> conBillno_AddTermEntry = new HashMap<String, Map<Long, DynamicObject>>(1024);
			// Lets doDealHead find a purchase contract's source contract by bill number.
			Map<String, DynamicObject> billno_srcCon = new HashMap<String, DynamicObject>(1024);
			for (DynamicObject srcCon : srcConObjs) {
				Map<Long, DynamicObject> srcBillEntryID_DynMap = new HashMap<Long, DynamicObject>(1024);
				Map<Long, DynamicObject> srcPayEntryID_DynMap = new HashMap<Long, DynamicObject>(1024);
				Map<Long, DynamicObject> srcTermEntryID_DynMap = new HashMap<Long, DynamicObject>(1024);
				// 新增的合同基础
				Map<Long, DynamicObject> srcBillEntryID_AddDynMap = new HashMap<Long, DynamicObject>(1024);
				// 新增的合同付款
				Map<Long, DynamicObject> srcPayEntryID_AddDynMap = new HashMap<Long, DynamicObject>(1024);
				// 新增的合同里程碑
				Map<Long, DynamicObject> srcTermEntryID_AddDynMap = new HashMap<Long, DynamicObject>(1024);
				// With update {101}, delete {102} and source rows 101, 102 and 103, rows 101 and
				// 102 go into the matched map and row 103 goes into the add map.
				getSrcEntryIdDynMap(srcBillEntryID_DynMap, srcCon, "billentry", srcBillEntryID_AddDynMap, allEntryIDSet);
				getSrcEntryIdDynMap(srcPayEntryID_DynMap, srcCon, "payentry", srcPayEntryID_AddDynMap, allEntryIDSet);
				getSrcEntryIdDynMap(srcTermEntryID_DynMap, srcCon, "termentry", srcTermEntryID_AddDynMap, allEntryIDSet);
				conBillno_Entry.put(srcCon.getString("billno"), srcBillEntryID_DynMap);
				conBillno_PayEntry.put(srcCon.getString("billno"), srcPayEntryID_DynMap);
				conBillno_TermEntry.put(srcCon.getString("billno"), srcTermEntryID_DynMap);
				conBillno_AddEntry.put(srcCon.getString("billno"), srcBillEntryID_AddDynMap);
				conBillno_AddPayEntry.put(srcCon.getString("billno"), srcPayEntryID_AddDynMap);
				conBillno_AddTermEntry.put(srcCon.getString("billno"), srcTermEntryID_AddDynMap);

				billno_srcCon.put(srcCon.getString("billno"), srcCon);
			}
			// billentry回写属性
			String[] addBillentryArr = getEntryWritePrs("scc_purchase", "billentry");
			// payentry回写属性
			String[] addPayentryArr = getEntryWritePrs("scc_purchase", "payentry");
			// termentry回写属性
			String[] addTermentryArr = getEntryWritePrs("scc_purchase", "termentry");

			// Head properties are read from the first purchase contract and applied to all of them.
			// With no purchase contract matching the change bill numbers there is nothing to write.
			if (conObjs.length == 0) {
				return;
			}
			Map<String, List<String>> allProsMap = DynamicObjectUtil.getDifferDynamicProperties(conObjs[0]);
			List<String> allProsList = allProsMap.get("allProList");
			// Head properties come from the change entity's writeback list. doDealHead narrows
			// them to those present on the purchase contract.
			String[] writebackPros = ChangeModelHelper
					.getAllWritebackProperty(contractChange.getDataEntityType());
			// Per contract, the head is copied first. Then the three entry collections are
			// updated, pruned and extended, and finally the change status is stamped.
			for (DynamicObject con : conObjs) {
				doDealHead(con, billno_srcCon, writebackPros, allProsList);
				doDealEntry(con, conBillno_Entry, conBillno_AddEntry, upConIdSet, delConIdSet, "billentry",
						addBillentryArr);
				doDealEntry(con, conBillno_PayEntry, conBillno_AddPayEntry, upConIdSet, delConIdSet, "payentry",
						addPayentryArr);
				doDealEntry(con, conBillno_TermEntry, conBillno_AddTermEntry, upConIdSet, delConIdSet, "termentry",
						addTermentryArr);
				con.set("changestatus", "C");
				con.set("changer", operator);
				con.set("changedate", optime);
			}
			// Only the purchase contracts are saved here. The objs passed in keep their valid
			// stamps in memory for the caller.
			SaveServiceHelper.save(conObjs);
		}
	}

	/**
	 * 获取表单对应的分录字段
	 * 
	 * @param entity
	 * @param entryentity
	 * @return
	 */
	public static String[] getEntryWritePrs(String entity, String entryentity) {
		// With an empty prefix, the selector string is reduced to bare field names: the entry
		// prefix is removed and the rest split on commas. For example,
		// "billentry.qty,billentry.price" becomes {"qty", "price"}.
		String pros = DynamicObjectUtil.getEntrySelectfields("", entity, entryentity, false);
		pros = pros.replace(entryentity + ".", "");
		return pros.split(",");
	}

	/**
	 * Each call receives the previous call's result as its first argument. The last result,
	 * covering the head, billentry, payentry and termentry, is used as the selector for the loads.
	 */
	public static String getBillSelector(String entity) {
		String srcselectors = DynamicObjectUtil.getSelectfields(entity, false);
		String billentrySelectors = DynamicObjectUtil.getEntrySelectfields(srcselectors, entity, "billentry", false);
		String payentrySelectors = DynamicObjectUtil.getEntrySelectfields(billentrySelectors, entity, "payentry", false);
		String selectors = DynamicObjectUtil.getEntrySelectfields(payentrySelectors, entity, "termentry", false);
		return selectors;
	}

	/**
	 * Splits the source contract's rows for one entry into two maps keyed by row id. Rows whose id
	 * is in allEntryIDSet go to srcEntryID_dynMap, and all other rows go to srcEntryID_AdddynMap.
	 */
	private static void getSrcEntryIdDynMap(Map<Long, DynamicObject> srcEntryID_dynMap, DynamicObject srcCon,
			String billentry, Map<Long, DynamicObject> srcEntryID_AdddynMap, Set<Long> allEntryIDSet) {
		DynamicObjectCollection billEntryCol = srcCon.getDynamicObjectCollection(billentry);
		for (DynamicObject dyn : billEntryCol) {
			if (allEntryIDSet.contains(dyn.getLong("id"))) {
				srcEntryID_dynMap.put(dyn.getLong("id"), dyn);
			} else {
				srcEntryID_AdddynMap.put(dyn.getLong("id"), dyn);
			}
		}
	}

	/**
	 * The srcentryid field of each change row points at the source contract entry that the change
	 * applies to. Ids from all change bills and all three entries share the same two sets.
	 */
	private static void getConEntryIdSetByChangetype(Set<Long> upConIdSet, Set<Long> delConIdSet,
			DynamicObject srcConChange, String entryEntity, String type, String srcentryid) {
		DynamicObjectCollection billEntryCol = srcConChange.getDynamicObjectCollection(entryEntity);
		for (DynamicObject dyn : billEntryCol) {
			String changeType = dyn.getString(type);
			if (changeType.equals("A")) {
				continue;
			} else if (changeType.equals("B")) {
				upConIdSet.add(dyn.getLong(srcentryid));
			} else {
				delConIdSet.add(dyn.getLong(srcentryid));
			}
		}
	}

	/**
	 * Copies every writeback property except changereason, provided the first purchase contract's
	 * property list has it. If no source contract has this billno, srcCon is null, and copying the
	 * first qualifying property throws.
	 */
	private static void doDealHead(DynamicObject con, Map<String, DynamicObject> billno_srcCon, String[] writebackPros,
			List<String> allProsList) {
		String billno = con.getString("billno");
		DynamicObject srcCon = billno_srcCon.get(billno);
		for (String pros : writebackPros) {
			if (!pros.equals("changereason") && allProsList.contains(pros)) {
				con.set(pros, srcCon.get(pros));
			}
		}
	}

	/**
	 * Finds a row's source id through the link field for its entry: payentrysrcid, termentrysrcid,
	 * or srcbillentryid for billentry. Rows with an id in the update set are overwritten, rows in
	 * the delete set are dropped, and other rows stay as they are.
	 */
	private static void doDealEntry(DynamicObject con, Map<String, Map<Long, DynamicObject>> conBillno_Entry,
			Map<String, Map<Long, DynamicObject>> conBillno_Addentry, Set<Long> upConIdSet, Set<Long> delConIdSet,
			String entityentry, String[] entryWritePros) {
		String billno = con.getString("billno");
		Map<Long, DynamicObject> srcBillEntryID_DynMap = conBillno_Entry.get(billno);
		Map<Long, DynamicObject> srcBillEntryID_AddDynMap = conBillno_Addentry.get(billno);
		DynamicObjectCollection billEntryCol = con.getDynamicObjectCollection(entityentry);
		List<DynamicObject> removeDynEntry = new ArrayList<DynamicObject>(1024);
		for (DynamicObject billEntry : billEntryCol) {
			Long entryId = null;
			if ("payentry".equals(entityentry)) {
				entryId = billEntry.getLong("payentrysrcid");
			} else if ("termentry".equals(entityentry)) {
				entryId = billEntry.getLong("termentrysrcid");
			} else {
				entryId = billEntry.getLong("srcbillentryid");
			}
			if (upConIdSet.contains(entryId)) {
				DynamicObject srcEntry = srcBillEntryID_DynMap.get(entryId);
				updateEntry(billEntry, srcEntry, entityentry, entryWritePros);
			} else if (delConIdSet.contains(entryId)) {
				removeDynEntry.add(billEntry);
			}
		}
		// Rows are removed only after the loop, so the collection is not changed while it is being
		// iterated. New rows are appended after the removal.
		billEntryCol.removeAll(removeDynEntry);
		addEntry(srcBillEntryID_AddDynMap, billEntryCol, entityentry, entryWritePros);

	}

	/**
	 * Each row to add becomes a blank row created with addNew. Every write property present on the
	 * source row is copied into it, with no UN_CONTAIN_PROS exclusion. The link fields are then
	 * pointed back at the source row.
	 */
	private static void addEntry(Map<Long, DynamicObject> srcBillEntryID_addDynMap,
			DynamicObjectCollection billEntryCol, String entityentry, String[] entryWritePros) {
		if (srcBillEntryID_addDynMap.size() > 0) {
			for (Map.Entry<Long, DynamicObject> entry : srcBillEntryID_addDynMap.entrySet()) {
				DynamicObject newEntry = billEntryCol.addNew();
				Map<String, List<String>> differProMap = DynamicObjectUtil
						.getDifferDynamicProperties(entry.getValue());
				List<String> allProsList = differProMap.get("allProList");
				for (String pros : entryWritePros) {

					if (allProsList.contains(pros)) {
						newEntry.set(pros, entry.getValue().get(pros));
					}
				}
				doDiffEntryPros(newEntry, entry.getValue(), entryWritePros);
			}
		}
	}

	private static void updateEntry(DynamicObject billEntry, DynamicObject srcEntry, String entityentry,
			String[] entryWritePros) {
		// Property presence is checked against the source row itself, so names that the source
		// entry lacks are skipped rather than read.
		Map<String, List<String>> differProMap = DynamicObjectUtil.getDifferDynamicProperties(srcEntry);
		List<String> allProsList = differProMap.get("allProList");
		for (String pros : entryWritePros) {
			// Identity and link fields in UN_CONTAIN_PROS are never copied from the source row.
			// doDiffEntryPros then points the link fields at the source row.
			if (allProsList.contains(pros) && isUnContains(UN_CONTAIN_PROS, pros)) {
				billEntry.set(pros, srcEntry.get(pros));
			}
		}
		doDiffEntryPros(billEntry, srcEntry, entryWritePros);
	}

	/**
	 * Which link fields are set depends on the entry's write list. Because of this, billentry rows
	 * get srcbillentryid, its sequence, the source bill's entity name and entrystatus "A", while
	 * pay and term rows get only their own link id.
	 */
	private static void doDiffEntryPros(DynamicObject billEntry, DynamicObject srcEntry, String[] entryWritePros) {
		if (Arrays.asList(entryWritePros).contains("srcbillentryid")) {
			billEntry.set("srcbillentryid", srcEntry.get("id"));
			billEntry.set("srcbillentryseq", srcEntry.get("seq"));
			billEntry.set("srcbillentity", srcEntry.getDataEntityType().getParent().getName());
			billEntry.set("entrystatus", "A");
		}
		if (Arrays.asList(entryWritePros).contains("termentrysrcid")) {
			billEntry.set("termentrysrcid", srcEntry.get("id"));
		}
		if (Arrays.asList(entryWritePros).contains("payentrysrcid")) {
			billEntry.set("payentrysrcid", srcEntry.get("id"));
		}
	}

	/**
	 * Returns true when pro is not listed. For example, "qty" gives true and "seq" gives false.
	 */
	private static boolean isUnContains(String[] unContainPros, String pro) {
		for (String unContainPro : unContainPros) {
			if (unContainPro.equals(pro)) {
				return false;
			}
		}
		return true;
	}

}
