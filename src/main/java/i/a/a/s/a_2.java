package i.a.a.s;

import i.a.a.o;

public interface a_2 {
    o[] a();

    a_2 b();

    Class<?> c();
}
