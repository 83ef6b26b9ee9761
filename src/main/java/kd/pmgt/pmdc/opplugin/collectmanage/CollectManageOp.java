/*
 * On audit and unaudit of a collection management bill, header values are copied onto the
 * pmdc_collectrecord records that its collectentry rows point to, and those records are switched
 * to enabled or disabled. onPreparePropertys preloads the header fields that
 * beginOperationTransaction later reads, and CollectManageValidator does the checking. For each
 * bill, the records are loaded by the entries' primary keys, changed in memory and written back
 * with one update inside the operation transaction.
 */
package kd.pmgt.pmdc.opplugin.collectmanage;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmdc.opplugin.validate.CollectManageValidator;

public class CollectManageOp extends AbstractOperationServicePlugIn {
    private static final Log log = LogFactory.getLog(CollectManageOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        //预加载操作所需字段
        e.getFieldKeys().add("fileno");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("createtime");
        e.getFieldKeys().add("modifytime");
        e.getFieldKeys().add("modifier");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("docitem");
        e.getFieldKeys().add("group");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 数据校验
        e.getValidators().add(new CollectManageValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operateKey = e.getOperationKey();
        DynamicObject[] entities = e.getDataEntities();
        // Only audit and unaudit act; any other operation key leaves the switch without changes.
        switch (operateKey) {
            case "audit":
                // 审核后资料库生效
                for (DynamicObject entity : entities) {
                    // 获取子表行分录
                    DynamicObjectCollection collectRecordCollection = entity.getDynamicObjectCollection("collectentry");
                    // Entry primary keys are used directly as collection record ids; the set drops
                    // duplicate keys.
                    QFilter pkFilter = new QFilter("id", "in", collectRecordCollection.stream()
                        .map(collectEntry -> collectEntry.getPkValue())
                        .collect(Collectors.toSet()));
                    // Only the listed properties are selected, so group and docitem come back as
                    // references and need a separate load for their deeper fields.
                    DynamicObject[] collectRecords = BusinessDataServiceHelper.load("pmdc_collectrecord", "id, doclibname, collectperson, createtime, group, status, docitem, enable", new QFilter[]{
                        pkFilter
                    });
                    // 同步名称、资料库、收集人、创建时间和单据状态到子表
                    for (DynamicObject collectRecord : collectRecords) {
                        // Each record must have a group and a docitem: the group is reloaded in
                        // full to read its doclibname, which costs one query per record.
                        DynamicObject docDirectory = collectRecord.getDynamicObject("group");
                        docDirectory = BusinessDataServiceHelper.loadSingle(
                            docDirectory.getPkValue(), "pmdc_docdirectory");
                        collectRecord.set("name", collectRecord.getDynamicObject("docitem").get("name"));
                        collectRecord.set("doclibname", docDirectory.getDynamicObject("doclibname"));
                        // The collector and creation time come from the bill's creator and
                        // createtime, not from the record itself.
                        collectRecord.set("collectperson", entity.get("creator"));
                        collectRecord.set("createtime", entity.get("createtime"));
                        collectRecord.set("status", entity.get("billstatus"));
                        // Audit marks the record enabled, which makes the library entry take
                        // effect.
                        collectRecord.set("enable", EnableEnum.ENABLE.getValue());
                    }
                    // 保存子表单据
                    SaveServiceHelper.update(collectRecords);
                }
                break;
            case "unaudit":
                // 反审核后资料库失效
                for (DynamicObject entity : entities) {
                    // 获取子表行分录
                    DynamicObjectCollection collectRecordCollection = entity.getDynamicObjectCollection("collectentry");
                    QFilter pkFilter = new QFilter("id", "in", collectRecordCollection.stream()
                        .map(collectEntry -> collectEntry.getPkValue())
                        .collect(Collectors.toSet()));
                    DynamicObject[] collectRecords = BusinessDataServiceHelper.load("pmdc_collectrecord", "id, doclibname, collectperson, createtime, group, status, enable, modifier, modifytime", new QFilter[]{
                        pkFilter
                    });
                    // 同步修改人、修改时间和单据状态到子表
                    for (DynamicObject collectRecord : collectRecords) {
                        // Unaudit leaves name, library, collector and creation time as they were,
                        // and only stamps who reversed it, when, the bill status and the disabled
                        // flag.
                        collectRecord.set("modifier", entity.get("modifier"));
                        collectRecord.set("modifytime", entity.get("modifytime"));
                        collectRecord.set("status", entity.get("billstatus"));
                        collectRecord.set("enable", EnableEnum.DISABLE.getValue());
                    }
                    // 保存子表单据
                    SaveServiceHelper.update(collectRecords);
                }
                break;
        }
    }

}
