// Plays the host platform's part: it fills the stand-in store and runs the plug-ins as the host does.
package kd.pmgt.pmdc.example;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmdc.opplugin.DocLibNameOp;
import kd.pmgt.pmdc.opplugin.collectmanage.CollectManageOp;
import kd.pmgt.pmdc.opplugin.docapply.DocApplyOp;

/** Runs the five jobs of the plug-ins on a small set of records and prints what they wrote. */
public class OperationExample {
    /** The stored libraries that main and the tests delete, and the bills they audit. */
    public record Sample(DynamicObject usedLibrary, DynamicObject freeLibrary, DynamicObject collectBill,
        DynamicObject docApplyBill) {
    }

    /**
     * Runs one operation as the host does: prepares the fields, adds and runs the validators, then
     * begins the transaction with the bills that got no error message. Gives the error messages.
     */
    public static List<String> execute(AbstractOperationServicePlugIn plugIn, String operateKey,
        DynamicObject... bills) {
        // The args are new here and dropped after the call, so field keys the plug-in adds change
        // nothing; the bills already hold every field in memory.
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        // The validators the plug-in registers collect in validatorsArgs and later run in the
        // order they were added.
        plugIn.onAddValidators(validatorsArgs);
        // Each bill gets its own wrapper, which carries that bill's error messages; the wrappers
        // keep the order of the bills.
        ExtendedDataEntity[] dataEntities = Arrays.stream(bills).map(ExtendedDataEntity::new)
            .toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            // validate reads the key and the wrappers only through this context, so it must be set
            // first; each validator sees all the bills at once.
            validator.setContext(operateKey, dataEntities);
            validator.validate();
        }
        // A bill with any message is dropped whole, so its intact rows are not written either;
        // when no bill passes, the transaction still begins with an empty array.
        DynamicObject[] passed = Arrays.stream(dataEntities).filter(data -> data.getErrorMessages().isEmpty())
            .map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operateKey, passed));
        // Messages come out bill by bill, each bill's in the order its validators added them; an
        // empty list means every bill passed.
        return Arrays.stream(dataEntities).flatMap(data -> data.getErrorMessages().stream()).toList();
    }

    /** Empties the store and saves the sample's records into it; the bills are not stored. */
    public static Sample fillStore() {
        // STORE is static and shared by main and every test, so clearing it first keeps the writes
        // of an earlier run out of this one.
        BusinessDataServiceHelper.STORE.clear();
        DynamicObject creator = record("bos_user", 1L, "name", "张三");
        DynamicObject org = record("bos_org", 3L, "name", "华南分公司");
        DynamicObject project = record("pmas_project", 4L, "name", "一号楼");
        // The two libraries give the delete check one case each way: doc items 31 and 32 point at
        // library 11, and only directory 21 points at library 12.
        DynamicObject usedLibrary = record("pmdc_doclibname", 11L, "name", "工程资料库");
        DynamicObject freeLibrary = record("pmdc_doclibname", 12L, "name", "竣工资料库");
        DynamicObject directory = record("pmdc_docdirectory", 21L, "name", "验收目录", "doclibname", freeLibrary);
        DynamicObject drawing = record("pmdc_docitem", 31L, "number", "D-01", "name", "施工图", "doclibname",
            usedLibrary);
        DynamicObject report = record("pmdc_docitem", 32L, "number", "D-02", "name", "验收报告", "doclibname",
            usedLibrary);
        // name is a LocaleString while filename and url are plain strings; the tests expect the
        // filename and url on a doc item after audit, and the localized name after unaudit.
        DynamicObject drawingFile = record("bd_attachment", 51L, "name", new LocaleString("施工图纸"), "filename",
            "drawing.pdf", "url", "/attachments/drawing.pdf");
        DynamicObject reportFile = record("bd_attachment", 52L, "name", new LocaleString("验收报告书"), "filename",
            "report.pdf", "url", "/attachments/report.pdf");
        // update stores copies keyed by entity name and then id, in this order. The bills below
        // are left out, so their references to creator, org and project never count as references
        // held by a stored record. Collect records 41 and 42 are the ones the tests read back
        // after audit.
        SaveServiceHelper.update(creator, org, project, usedLibrary, freeLibrary, directory, drawing, report,
            drawingFile, reportFile, record("pmdc_collectrecord", 41L, "docitem", drawing, "group", directory),
            record("pmdc_collectrecord", 42L, "docitem", report, "group", directory));
        // billstatus C is the status the tests then find on the collect records after audit.
        DynamicObject collectBill = record("pmdc_collectmanage", 100L, "creator", creator, "createtime", new Date(),
            "modifier", creator, "modifytime", new Date(), "billstatus", "C");
        // Rows 41 and 42 reuse the ids of the stored collect records and point at the same doc
        // item and directory objects.
        collectBill.getDynamicObjectCollection("collectentry").addAll(List.of(
            record("collectentry", 41L, "docitem", drawing, "group", directory),
            record("collectentry", 42L, "docitem", report, "group", directory)));
        // This bill is not saved either; its org and project are the objects the tests later find
        // on the doc items.
        DynamicObject docApplyBill = record("pmdc_docapply", 200L, "billno", "DA-0001", "org", org, "project",
            project, "billstatus", "C");
        // Row ids 31 and 32 match the stored doc items D-01 and D-02, which the tests read back
        // after audit.
        docApplyBill.getDynamicObjectCollection("entryentity").addAll(List.of(
            record("entryentity", 31L, "attachment", attachment(drawingFile)),
            record("entryentity", 32L, "attachment", attachment(reportFile))));
        return new Sample(usedLibrary, freeLibrary, collectBill, docApplyBill);
    }

    public static void main(String[] args) {
        Sample sample = fillStore();
        DocLibNameOp docLibNameOp = new DocLibNameOp();
        // The used library gets one message; the free library, referenced only by a directory,
        // gets an empty list.
        System.out.println("1. 删除被资料引用的资料库 " + execute(docLibNameOp, "delete", sample.usedLibrary()));
        System.out.println("1. 删除只被目录引用的资料库 " + execute(docLibNameOp, "delete", sample.freeLibrary()));

        CollectManageOp collectOp = new CollectManageOp();
        DynamicObject collectBill = sample.collectBill();
        DynamicObject collectRow = collectBill.getDynamicObjectCollection("collectentry").get(0);
        Object group = collectRow.get("group");
        // With group null the validator refuses the whole bill, so show lists both collect records
        // as fillStore saved them, with no status.
        collectRow.set("group", null);
        show("2. 审核缺少目录的收集单", execute(collectOp, "audit", collectBill), "pmdc_collectrecord");
        // Puts the same directory object back so that the second audit sees a complete bill.
        collectRow.set("group", group);
        show("2. 审核收集单", execute(collectOp, "audit", collectBill), "pmdc_collectrecord");
        // The tests also set billstatus to A before unaudit, and then expect status A and enable 0
        // on the records.
        collectBill.set("billstatus", "A");
        show("3. 反审核收集单", execute(collectOp, "unaudit", collectBill), "pmdc_collectrecord");

        DocApplyOp docApplyOp = new DocApplyOp();
        DynamicObject docApplyBill = sample.docApplyBill();
        DynamicObject docRow = docApplyBill.getDynamicObjectCollection("entryentity").get(0);
        Object attachment = docRow.get("attachment");
        // An empty attachment field makes DocApplyValidator refuse the whole bill.
        docRow.set("attachment", new MulBasedataDynamicObjectCollection());
        show("4. 审核缺少附件的资料申请单", execute(docApplyOp, "audit", docApplyBill), "pmdc_docitem");
        docRow.set("attachment", attachment);
        show("4. 审核资料申请单", execute(docApplyOp, "audit", docApplyBill), "pmdc_docitem");
        docApplyBill.set("billstatus", "A");
        show("5. 反审核资料申请单", execute(docApplyOp, "unaudit", docApplyBill), "pmdc_docitem");
    }

    /** A new record of the entity with that id and the given field names and values. */
    private static DynamicObject record(String entityName, Object id, Object... fields) {
        // newDynamicObject sets the type to entityName, and both the store and the reference
        // search go by that name.
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entityName);
        // getPkValue reads id, so each record needs one to be stored under a key or matched as a
        // reference.
        record.set("id", id);
        // fields holds name and value pairs, so record("x", 1L, "name", "a") sets name to a. An
        // odd count throws ArrayIndexOutOfBoundsException at the last name, and a name that is not
        // a String throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            record.set((String) fields[i], fields[i + 1]);
        }
        return record;
    }

    /** An attachment field holding one stored bd_attachment. */
    private static MulBasedataDynamicObjectCollection attachment(DynamicObject file) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        // The row's id and fbasedataid_id are both the file's id, 51 for the drawing, and
        // fbasedataid is the file record itself.
        rows.add(record("attachment", file.getPkValue(), "fbasedataid", file, "fbasedataid_id", file.getPkValue()));
        return rows;
    }

    /** Prints the messages, then each stored record of the entity, a line a record. */
    private static void show(String title, List<String> messages, String entityName) {
        // The messages print as a list, [] when every bill passed.
        System.out.println(title + " " + messages);
        // With no filters, load gives a copy of every stored record of the entity, in the order
        // each was first saved; an entity that was never saved prints no lines.
        for (DynamicObject record : BusinessDataServiceHelper.load(entityName, "id", new QFilter[0])) {
            StringBuilder line = new StringBuilder("  ");
            // Fields print in case-insensitive alphabetical order of their names, because
            // DynamicObject keeps them in a TreeMap.
            record.properties().forEach((field, value) -> line.append(' ').append(field).append('=')
                .append(value instanceof DynamicObject ref ? ref.get("name") : value));
            System.out.println(line);
        }
    }
}
