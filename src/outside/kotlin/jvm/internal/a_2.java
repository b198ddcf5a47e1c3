/*
 * Base for reference objects that carry a receiver, owner class, name, signature, arity and flags,
 * compared by value. Instances of any two a_2 subclasses are equal when all seven fields match,
 * and hashCode mixes the same fields with multiplier 31. toString is delegated to w_2.a.
 */
package kotlin.jvm.internal;

import java.io.Serializable;

import app.animation.u0_2;

public abstract class a_2 implements h_2, Serializable {
    public final Object i;
    public final Class j;
    public final String k;
    public final String l;
    public final boolean m;
    public final int n;
    public final int o;

    public a_2(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        this.i = receiver;
        this.j = owner;
        this.k = name;
        this.l = signature;
        this.m = false;
        this.n = arity;
        // Only the bits above bit 0 are kept: flags 3 and 2 both store 1.
        this.o = flags >> 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof a_2)) {
                return false;
            }
            a_2 that = (a_2) obj;
            // Receiver, owner, name and signature must be non-null, because equals and hashCode
            // call methods on them.
            return this.m == that.m &&
                    this.n == that.n &&
                    this.o == that.o &&
                    this.i.equals(that.i) &&
                    this.j.equals(that.j) &&
                    this.k.equals(that.k) &&
                    this.l.equals(that.l);
        }
        return true;
    }

    @Override
    public final int getArity() {
        return this.n;
    }

    @Override
    public final int hashCode() {
        int result = this.i.hashCode() * 31;
        return ((u0_2.b(u0_2.b((this.j.hashCode() + result) * 31, 31, this.k), 31, this.l) + (this.m ? 1231 : 1237)) * 31 + this.n) * 31 + this.o;
    }

    @Override
    public final String toString() {
        v_2.a.getClass();
        return w_2.a(this);
    }
}
