package i.a.a.s;

import org.greenrobot.eventbus.SubscriberMethod;

public interface a_2 {
    SubscriberMethod[] a();

    a_2 b();

    Class<?> c();
}
