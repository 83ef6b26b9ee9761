/*
 * On audit and unaudit of a document application bill, bill data is copied onto the pmdc_docitem
 * records that its entryentity rows point to, and they are saved. setDocItemStatus loads those
 * records by entry primary key and fills in organisation, project, status, source bill links and a
 * name taken from the first attachment; it does not save. beginOperationTransaction then adjusts
 * the result for each operation and saves once per bill. onPreparePropertys makes the header
 * fields used here available, and DocApplyValidator does the checking.
 */
package kd.pmgt.pmdc.opplugin.docapply;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmdc.opplugin.validate.DocApplyValidator;

import org.jetbrains.annotations.NotNull;

public class DocApplyOp extends AbstractOperationServicePlugIn {
    private static final Log log = LogFactory.getLog(DocApplyOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("billname");
        e.getFieldKeys().add("project");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("attachment");
        e.getFieldKeys().add("fileno");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 数据校验
        e.getValidators().add(new DocApplyValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operateKey = e.getOperationKey();
        DynamicObject[] entities = e.getDataEntities();
        // Only unaudit and audit act; other operation keys change nothing.
        switch (operateKey) {
            case "unaudit":
                // 反审核时同步资料信息状态
                for (DynamicObject entity : entities) {
                    // Unaudit also runs the full fill, so org, project and createtime are
                    // rewritten; the items stay enabled, and only status carries the bill's new
                    // state.
                    DynamicObject[] docItems = setDocItemStatus(entity);
                    for (DynamicObject docItem : docItems) {
                        docItem.set("enable", EnableEnum.ENABLE.getValue());
                        docItem.set("status", entity.get("billstatus"));
                    }
                    // 保存子表单据
                    SaveServiceHelper.update(docItems);
                }
                break;
            case "audit":
                // 审核后资料信息生效
                for (DynamicObject entity : entities) {
                    // Audit fills first, then overwrites number and name with the stored file
                    // name.
                    DynamicObject[] docItems = setDocItemStatus(entity);
                    // 获取文档资料信息
                    DynamicObjectCollection docItemCollection = entity.getDynamicObjectCollection("entryentity");
                    for (DynamicObject docItemEntry : docItemCollection) {
                        // Every entry must carry at least one attachment here, since the first one
                        // is read without the emptiness check that setDocItemStatus makes.
                        MulBasedataDynamicObjectCollection att = (MulBasedataDynamicObjectCollection) docItemEntry.get("attachment");
                        // fbasedataId_id holds the attachment's primary key, which is used to
                        // fetch its file name and resource path.
                        AttachmentDto attachmentInfoByAttPk = AttachmentFieldServiceHelper.getAttachmentInfoByAttPk(att.get(0).get("fbasedataId_id"));
                        // Keys are compared as strings so that boxed keys of different types still
                        // match; an entry with no loaded item is skipped.
                        DynamicObject docItem = Arrays.stream(docItems)
                            .filter(it -> it.getPkValue().toString().equals(docItemEntry.getPkValue().toString()))
                            .findFirst().orElse(null);
                        if (docItem != null) {
                            // The file name replaces the localised attachment name written by
                            // setDocItemStatus, in both number and name.
                            docItem.set("resourcepath", attachmentInfoByAttPk.getResourcePath());
                            docItem.set("number", attachmentInfoByAttPk.getFilename());
                            docItem.set("name", attachmentInfoByAttPk.getFilename());
                            docItem.set("enable", EnableEnum.ENABLE.getValue());
                        }
                    }
                    // 保存子表单据
                    SaveServiceHelper.update(docItems);
                }
                break;
        }
    }

    /**
     * Returns the loaded items changed in memory, in load order; the caller must save them. With
     * no entries the IN filter is empty and the array comes back with no items.
     */
    @NotNull
    private DynamicObject[] setDocItemStatus(DynamicObject entity) {
        Object billStatus = entity.get("billstatus");
        DynamicObjectCollection docItemCollection = entity.getDynamicObjectCollection("entryentity");
        QFilter pkFilter = new QFilter("id", "in", docItemCollection.stream()
            .map(docItem -> docItem.getPkValue())
            .collect(Collectors.toSet()));
        DynamicObject[] docItems = BusinessDataServiceHelper.load("pmdc_docitem", "id, status, enable, doctype, resourcepath, sourcebill, createtime, org, createorg, useorg, project, billdataid, sourcebillno", new QFilter[]{
            pkFilter
        });
        for (DynamicObject docItem : docItems) {
            // This is a linear search of the entries for each item, matching on primary key
            // strings just as in the audit branch.
            DynamicObject docItemEntry = docItemCollection.stream().filter(it -> it.getPkValue().toString().equals(docItem.getPkValue().toString())).findFirst().orElse(null);
            if (docItemEntry != null) {
                MulBasedataDynamicObjectCollection att = (MulBasedataDynamicObjectCollection) docItemEntry.get("attachment");
                // Entries without an attachment keep the item's existing number and name.
                if (!att.isEmpty()) {
                    ILocaleString attName = ((DynamicObject) att.get(0).get("fbasedataid"))
                        .getLocaleString("name");
                    docItem.set("number", attName);
                    docItem.set("name", attName);
                }
                // The bill's org is written into all three org fields, so they always match after
                // this call.
                docItem.set("org", entity.getDynamicObject("org"));
                docItem.set("createorg", entity.getDynamicObject("org"));
                docItem.set("useorg", entity.getDynamicObject("org"));
                docItem.set("project", entity.getDynamicObject("project"));
                // createtime is reset to the current time on every audit and unaudit, not only the
                // first one.
                docItem.set("createtime", new Date());
                docItem.set("status", billStatus);
                // A fixed doctype of 2 is written for every item this bill touches.
                docItem.set("doctype", 2);
                // sourcebill, billdataid and sourcebillno together link the item back to this
                // bill's entity type, primary key and bill number.
                docItem.set("sourcebill", entity.getDynamicObjectType().getName());
                docItem.set("billdataid", entity.getPkValue());
                docItem.set("sourcebillno", entity.getString("billno"));
            }
        }
        return docItems;
    }
}
