package da;

import ca.l_2;

import fa.o_2;

import java.util.Objects;

import u9.h_2;
import u9.n_2;
import u9.t_2;

import app.functional.f_2;
import app.functional.i_2;

/**
 * Shortcut for sources that implement app.functional.i_2. Their value is read once and mapped
 * without a subscription.
 */
abstract class d_2 {

    static boolean a(
            Object source,
            f_2 mapper,
            n_2 s
    ) {
        if (source instanceof i_2) {
            i_2 callable = (i_2) source;
            h_2 ms;

            try {
                Object name = callable.get();

                // A null value skips the mapper and takes the y9.c.g path.
                if (name != null) {
                    Object v = mapper.apply(name);
                    Objects.requireNonNull(v, "The mapper returned a null MaybeSource");
                    ms = ( h_2) v;
                } else {
                    ms = null;
                }
            } catch (Throwable ex) {
                // Failures in get() or in the mapper reach s through y9.c.i.
                w9.a_2.b(ex);
                y9.c.i(ex, s);
                return true;
            }

            if (ms == null) {
                y9.c.g(s);
            } else {
                ms.a(l_2.Y(s));
            }

            // Returns true whenever the source was handled here, so the caller must not subscribe.
            return true;
        }
        return false;
    }

    static boolean b(
            Object source,
            f_2 mapper,
            n_2 s
    ) {
        if (source instanceof i_2) {
            i_2 callable = (i_2) source;
            t_2 ms;

            try {
                Object name = callable.get();

                if (name != null) {
                    Object v = mapper.apply(name);
                    Objects.requireNonNull(v, "The mapper returned a null SingleSource");
                    ms = ( t_2) v;
                } else {
                    ms = null;
                }
            } catch (Throwable ex) {
                w9.a_2.b(ex);
                y9.c.i(ex, s);
                return true;
            }

            if (ms == null) {
                y9.c.g(s);
            } else {
                ms.a(o_2.Y(s));
            }

            return true;
        }
        return false;
    }
}
