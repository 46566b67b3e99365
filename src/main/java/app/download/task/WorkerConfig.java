/*
 * Three switches that WorkerFactory copies onto each new worker; copy returns a field-by-field
 * clone, enough here as every field is a boolean, and clone delegates to copy.
 */
package app.download.task;

public final class WorkerConfig implements Cloneable {
    public boolean useOriginalUrl = false;
    public boolean useReferer = true;
    public boolean useProxy = true;

    public WorkerConfig() {
    }

    public final WorkerConfig copy() {
        try {
            return (WorkerConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
