// Stand-in for the host platform's LocaleString: a localized text in the one language there is.
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {
    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
