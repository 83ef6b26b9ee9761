// Stand-in for the host platform's ResManager: there is one language, so the text is given back.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
