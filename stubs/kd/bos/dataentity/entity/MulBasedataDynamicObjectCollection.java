// Stand-in for the host platform's MulBasedataDynamicObjectCollection: rows of fbasedataid, fbasedataid_id.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
