/*
 * Checks the three plug-ins through OperationExample.execute, then reads the store back with
 * loadSingle. Each test starts from a fresh store, because JUnit Jupiter makes a new instance for
 * each test method and the field initializers call fillStore, which clears the shared static
 * store. loadSingle gives a copy whose field values are the very objects that were saved, so
 * assertSame can tie a stored reference to the bill's own creator, org or project. The refusal
 * tests check two things: a refused bill leaves even its intact rows unwritten, and unaudit skips
 * the check.
 */
package kd.pmgt.pmdc.opplugin;

import static kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle;
import static kd.pmgt.pmdc.example.OperationExample.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.pmgt.pmdc.example.OperationExample;
import kd.pmgt.pmdc.opplugin.collectmanage.CollectManageOp;
import kd.pmgt.pmdc.opplugin.docapply.DocApplyOp;

import org.junit.jupiter.api.Test;

/** Runs the plug-ins through the example's host part and reads back what they stored. */
class OpPluginTest {
    private final OperationExample.Sample sample = OperationExample.fillStore();
    private final DynamicObject collectBill = sample.collectBill();
    private final DynamicObject docApplyBill = sample.docApplyBill();
    /**
     * Row 0 is row 41, which holds the drawing; the refusal test nulls its fields one at a time
     * and puts each back.
     */
    private final DynamicObject collectRow = collectBill.getDynamicObjectCollection("collectentry").get(0);

    @Test
    void deleteRefusedWhileDocItemReferencesLibrary() {
        // Doc items 31 and 32 both reference library 11, yet the bill gets a single message.
        assertEquals(List.of("资料库已经有资料信息，无法删除，请先清除其资料记录后再试。"),
            execute(new DocLibNameOp(), "delete", sample.usedLibrary()));
    }

    @Test
    void deletePassesForOtherReferencesAndOtherKeys() {
        assertEquals(List.of(), execute(new DocLibNameOp(), "delete", sample.freeLibrary()));
        // The library that is refused on delete passes on save, so the check runs only for the
        // delete key.
        assertEquals(List.of(), execute(new DocLibNameOp(), "save", sample.usedLibrary()));
    }

    @Test
    void collectAuditCopiesBillOntoRecords() {
        assertEquals(List.of(), execute(new CollectManageOp(), "audit", collectBill));
        DynamicObject record = loadSingle(41L, "pmdc_collectrecord");
        // The record takes the name of its doc item, which is 施工图 for row 41.
        assertEquals("施工图", record.get("name"));
        // doclibname comes from the row's directory, so it is library 12, not library 11 of the
        // doc item.
        assertSame(collectRow.getDynamicObject("group").get("doclibname"), record.get("doclibname"));
        assertSame(collectBill.get("creator"), record.get("collectperson"));
        assertSame(collectBill.get("createtime"), record.get("createtime"));
        assertEquals("C", record.get("status"));
        // "1" is the value of EnableEnum.ENABLE.
        assertEquals("1", record.get("enable"));
    }

    @Test
    void collectUnauditDisablesRecordsAndKeepsName() {
        // Audits first so that unaudit works on a record the audit has filled.
        execute(new CollectManageOp(), "audit", collectBill);
        collectBill.set("billstatus", "A");
        assertEquals(List.of(), execute(new CollectManageOp(), "unaudit", collectBill));
        DynamicObject record = loadSingle(41L, "pmdc_collectrecord");
        assertSame(collectBill.get("modifier"), record.get("modifier"));
        assertSame(collectBill.get("modifytime"), record.get("modifytime"));
        assertEquals("A", record.get("status"));
        // "0" is the value of EnableEnum.DISABLE, while the name written by the audit is kept.
        assertEquals("0", record.get("enable"));
        assertEquals("施工图", record.get("name"));
    }

    @Test
    void collectAuditRefusedForRowWithoutGroupOrDocItem() {
        for (String field : List.of("group", "docitem")) {
            Object value = collectRow.get(field);
            collectRow.set(field, null);
            assertEquals(List.of("收集行缺少资料或目录，无法审核。"), execute(new CollectManageOp(), "audit", collectBill));
            // Record 42 belongs to the intact row, yet it has no status, so the whole bill was
            // skipped; fillStore saved the collect records with no status.
            assertNull(loadSingle(42L, "pmdc_collectrecord").get("status"));
            // Restores the field so that the next pass lacks only the other field.
            collectRow.set(field, value);
        }
        // Unaudit with a missing group still passes, since the validator checks only the audit
        // key.
        collectRow.set("group", null);
        assertEquals(List.of(), execute(new CollectManageOp(), "unaudit", collectBill));
    }

    @Test
    void docApplyAuditWritesAttachmentAndBillOntoDocItems() {
        assertEquals(List.of(), execute(new DocApplyOp(), "audit", docApplyBill));
        DynamicObject docItem = loadSingle(31L, "pmdc_docitem");
        // The doc item's number and name both take the attachment's filename, and resourcepath
        // takes its url.
        assertEquals("drawing.pdf", docItem.get("number"));
        assertEquals("drawing.pdf", docItem.get("name"));
        assertEquals("/attachments/drawing.pdf", docItem.get("resourcepath"));
        for (String org : List.of("org", "createorg", "useorg")) {
            assertSame(docApplyBill.get("org"), docItem.get(org));
        }
        assertSame(docApplyBill.get("project"), docItem.get("project"));
        assertEquals("C", docItem.get("status"));
        assertEquals(2, docItem.get("doctype"));
        // The source fields point back at the bill: its entity name, its id 200 and its billno.
        assertEquals("pmdc_docapply", docItem.get("sourcebill"));
        assertEquals(200L, docItem.get("billdataid"));
        assertEquals("DA-0001", docItem.get("sourcebillno"));
    }

    @Test
    void docApplyUnauditWritesLocalizedAttachmentName() {
        execute(new DocApplyOp(), "audit", docApplyBill);
        docApplyBill.set("billstatus", "A");
        assertEquals(List.of(), execute(new DocApplyOp(), "unaudit", docApplyBill));
        DynamicObject docItem = loadSingle(31L, "pmdc_docitem");
        // Unaudit writes the attachment's localized name instead; that value is a LocaleString,
        // hence the toString.
        assertEquals("施工图纸", docItem.get("number").toString());
        assertEquals("施工图纸", docItem.get("name").toString());
        assertEquals("A", docItem.get("status"));
    }

    @Test
    void docApplyAuditRefusedForRowWithoutAttachment() {
        // Only row 0 loses its attachments, and row 1 keeps its file.
        docApplyBill.getDynamicObjectCollection("entryentity").get(0)
            .set("attachment", new MulBasedataDynamicObjectCollection());
        assertEquals(List.of("资料行没有附件，无法审核。"), execute(new DocApplyOp(), "audit", docApplyBill));
        // Doc item 32, whose row was intact, is left without a status, so the whole bill was
        // refused.
        assertNull(loadSingle(32L, "pmdc_docitem").get("status"));
        docApplyBill.set("billstatus", "A");
        // Unaudit passes with the empty row, since the validator checks only the audit key.
        assertEquals(List.of(), execute(new DocApplyOp(), "unaudit", docApplyBill));
        DynamicObject docItem = loadSingle(31L, "pmdc_docitem");
        // Doc item 31, whose row has no attachment, keeps its stored number and name and still
        // gets status A.
        assertEquals("D-01", docItem.get("number"));
        assertEquals("施工图", docItem.get("name"));
        assertEquals("A", docItem.get("status"));
    }
}
