/*
 * Stops a document library name from being deleted while document items still refer to it. An
 * anonymous validator registered on the operation looks up every reference to each selected
 * record, but only when the operation key is delete. It adds an error for each reference that
 * comes from the document item entity.
 */
package kd.pmgt.pmdc.opplugin;

import java.util.List;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

public class DocLibNameOp extends AbstractOperationServicePlugIn {
    //资料库名称删除操作，如果已经有资料信息就无法删除，必须先清除资料记录后再删除
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                String operationKey = this.getOperateKey();

                // Any other operation key passes through with no check at all.
                if ("delete".equals(operationKey)) {
                    for (ExtendedDataEntity dataEntry : dataEntities) {
                        // 获取单据实体
                        DynamicObject dataEntity = dataEntry.getDataEntity();
                        // 获取关联数据
                        List<BaseDataRefenceKey> refList = BaseDataRefrenceHelper
                            .getAllRefs("pmdc_doclibname", dataEntity.getPkValue());
                        // References from entities other than pmdc_docitem are ignored, so they
                        // never block deletion here.
                        for (BaseDataRefenceKey baseDataRefenceKey : refList) {
                            String refFormId = baseDataRefenceKey.getRefEntityKey();
                            // The entity key is matched case-insensitively, and an error is added
                            // for each matching reference key, so several keys from that entity
                            // give repeated messages.
                            if ("pmdc_docitem".equalsIgnoreCase(refFormId)) {
                                addErrorMessage(dataEntry,
                                    ResManager.loadKDString("资料库已经有资料信息，无法删除，请先清除其资料记录后再试。", "DocLibNameOp_0",
                                        "pmgt-pmdc-opplugin"));
                            }
                        }
                    }
                }
            }
        });
    }
}
