package com.evernote.util;

// Rethrows any throwable, checked or not, without declaring it
public class Sneak {

    /**
     * Always throws. The RuntimeException return type lets callers write throw
     * Sneak.sneakyThrow(t) so the compiler sees that branch end.
     */
    public static RuntimeException sneakyThrow(Throwable t) {
        if (t == null) {
            throw new NullPointerException("t");
        }
        Sneak.<RuntimeException> sneakyThrow0(t);
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Throwable> void sneakyThrow0(Throwable t) throws T {
        // The cast to T is unchecked and erased, so a checked throwable passes through undeclared.
        throw (T)t;
    }
}
