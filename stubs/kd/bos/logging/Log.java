// Stand-in for the host platform's Log: a logger; the plug-ins log nothing.
package kd.bos.logging;

public interface Log {
}
