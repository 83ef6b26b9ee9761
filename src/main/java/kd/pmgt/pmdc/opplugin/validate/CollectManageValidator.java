package kd.pmgt.pmdc.opplugin.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Refuses auditing a collect manage bill while a collectentry row lacks its docitem or its group,
 * both of which the audit reads. Any other operation key passes with no error.
 */
public class CollectManageValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String operationKey = this.getOperateKey();
        // Only audit is checked, so unaudit passes even with a row lacking its group.
        if ("audit".equals(operationKey)) {
            for (ExtendedDataEntity dataEntry : dataEntities) {
                // 获取单据实体
                DynamicObject dataEntity = dataEntry.getDataEntity();
                // 审核时读取每行的资料和目录，缺一不可
                boolean incomplete = dataEntity.getDynamicObjectCollection("collectentry").stream()
                    .anyMatch(row -> row.get("docitem") == null || row.get("group") == null);
                // One message per bill, however many rows are incomplete.
                if (incomplete) {
                    addErrorMessage(dataEntry,
                        ResManager.loadKDString("收集行缺少资料或目录，无法审核。", "CollectManageValidator_0",
                            "pmgt-pmdc-opplugin"));
                }
            }
        }
    }
}
