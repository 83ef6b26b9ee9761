package kd.pmgt.pmdc.opplugin.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Refuses auditing a doc apply bill while an entryentity row has no attachment, since the audit
 * reads each row's first attachment. Any other operation key passes with no error.
 */
public class DocApplyValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String operationKey = this.getOperateKey();
        // Only audit is checked; unaudit passes a row with no attachment, as the tests show.
        if ("audit".equals(operationKey)) {
            for (ExtendedDataEntity dataEntry : dataEntities) {
                // 获取单据实体
                DynamicObject dataEntity = dataEntry.getDataEntity();
                // 审核时读取每行的第一个附件
                boolean noAttachment = dataEntity.getDynamicObjectCollection("entryentity").stream()
                    .anyMatch(row -> row.getDynamicObjectCollection("attachment").isEmpty());
                // One message per bill, however many rows lack an attachment.
                if (noAttachment) {
                    addErrorMessage(dataEntry,
                        ResManager.loadKDString("资料行没有附件，无法审核。", "DocApplyValidator_0",
                            "pmgt-pmdc-opplugin"));
                }
            }
        }
    }
}
