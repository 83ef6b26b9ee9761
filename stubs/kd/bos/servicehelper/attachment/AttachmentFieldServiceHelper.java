// Stand-in for the host platform's AttachmentFieldServiceHelper: reads stored bd_attachment records.
package kd.bos.servicehelper.attachment;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AttachmentFieldServiceHelper {
    public static AttachmentDto getAttachmentInfoByAttPk(Object pk) {
        DynamicObject attachment = BusinessDataServiceHelper.loadSingle(pk, "bd_attachment");
        return new AttachmentDto(attachment.getString("filename"), attachment.getString("url"));
    }
}
