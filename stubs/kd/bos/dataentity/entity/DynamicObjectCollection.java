// Stand-in for the host platform's DynamicObjectCollection: the rows of an entry or of a multi-select field.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
