// Stand-in for the host platform's ILocaleString: a localized text.
package kd.bos.dataentity.entity;

public interface ILocaleString {
}
