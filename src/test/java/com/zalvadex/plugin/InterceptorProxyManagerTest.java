/*
 * Tests interceptor proxying end to end through manager instances: nesting order, the choice
 * between JDK interface proxies and cglib subclasses, constructor lookup for subclasses,
 * caller-supplied handlers, around advice and exception paths. Targets and interceptors append to
 * the static LOG, and each test compares it with the exact sequence it expects. setUp clears LOG
 * and makes a fresh manager before every test. Because LOG is static and unsynchronized, the tests
 * rely on that reset and on not running in parallel with each other.
 */
package com.zalvadex.plugin;

import com.zalvadex.plugin.proxy.ProxyHandler;
import com.zalvadex.plugin.proxy.cglib.CglibProxyHandler;
import com.zalvadex.plugin.proxy.jdk.JdkProxyHandler;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Tests of the library's jobs, through InterceptorProxyManager as a caller uses it.
 */
public class InterceptorProxyManagerTest {

    /** Calls seen by the interceptors and targets of one test, in order. */
    static final List<String> LOG = new ArrayList<>();

    private InterceptorProxyManager manager;

    /** Interface that the targets take from their superclass. */
    public interface Named {
        String name();
    }

    /** Interface of the targets' own. */
    public interface Greeter {
        String greet(String who) throws IOException;
    }

    /** Superclass giving its subclasses the Named interface; Serializable on both, to be listed once. */
    public static class Base implements Named, Serializable {
        @Override
        public String name() {
            return "base";
        }
    }

    /** Target with interfaces; it fails when greeting nobody. */
    public static class Hello extends Base implements Greeter, Serializable {
        @Override
        public String greet(String who) throws IOException {
            // Logged before the null check, so a failing call still shows "target" in LOG ahead of
            // the throwing entries.
            LOG.add("target");
            if (who == null) {
                throw new IOException("nobody");
            }
            return "hello " + who;
        }
    }

    /** Target with no interfaces. */
    public static class Plain {
        public String echo(String text) {
            LOG.add("target");
            if (text == null) {
                throw new IllegalArgumentException("no text");
            }
            return text;
        }
    }

    /** Target whose only constructor takes an Iterable, which ArrayList has through Collection. */
    public static class Holder {
        private final Iterable<?> items;

        public Holder(Iterable<?> items) {
            this.items = items;
        }

        public Object first() {
            LOG.add("target");
            // Called only on the original Holder; the proxy tests reach it through interception,
            // not through the proxy's own field.
            return items.iterator().next();
        }
    }

    /** Target whose only constructor takes a concrete class. */
    public static class Labelled extends Plain {
        /**
         * As the only constructor, this leaves Labelled without a no-argument constructor, so its
         * subclass proxy needs an argument matched to String.
         */
        public Labelled(String label) {
        }
    }

    /** Interceptor that logs its calls under its name. */
    static class Recorder implements Interceptor {
        final String name;
        final int order;
        /**
         * The last throwable passed to doAfterThrowing; null until a call fails.
         */
        Throwable thrown;

        Recorder(String name, int order) {
            this.name = name;
            this.order = order;
        }

        @Override
        public void doBefore() {
            LOG.add(name + ".before");
        }

        @Override
        public void doAfter() {
            LOG.add(name + ".after");
        }

        @Override
        public void doAfterThrowing(Throwable throwable) throws Throwable {
            thrown = throwable;
            LOG.add(name + ".throwing");
            // After logging, the interface default decides what happens to the throwable; the
            // rethrow tests expect the exception to still reach the caller afterwards.
            Interceptor.super.doAfterThrowing(throwable);
        }

        @Override
        public int order() {
            return order;
        }
    }

    /** A caller's own handler: builds JDK proxy layers and records what it is told. */
    public static class RecordingHandler implements ProxyHandler {
        /**
         * Layer building is delegated to the JDK handler; this class only adds LOG entries around
         * it.
         */
        private final ProxyHandler jdk = new JdkProxyHandler();

        @Override
        public Object createProxyInstance(Object target, Class<?>[] classes, Interceptor interceptor, Object[] args) {
            LOG.add("create");
            return jdk.createProxyInstance(target, classes, interceptor, args);
        }

        @Override
        public void completeProxy(Object target, List<Interceptor> interceptors, Object[] args) {
            // Logs the interceptor count, so one call with two interceptors shows "complete 2".
            LOG.add("complete " + interceptors.size());
        }
    }

    @Before
    public void setUp() {
        // LOG is static, so entries from an earlier test would break the exact-list assertions
        // below.
        LOG.clear();
        manager = InterceptorProxyManager.getNewInstance();
    }

    @Test
    public void getInstanceSharesOneManagerAndGetNewInstanceMakesNew() {
        // getInstance() and getInstance(true) are expected to return one shared manager, while
        // each getNewInstance call yields a distinct one.
        assertSame(InterceptorProxyManager.getInstance(), InterceptorProxyManager.getInstance(true));
        assertNotSame(InterceptorProxyManager.getNewInstance(), InterceptorProxyManager.getNewInstance());
    }

    @Test
    public void serviceLoaderAddsListedInterceptorsOnlyWhenEnabled() throws IOException {
        ((Greeter) InterceptorProxyManager.getNewInstance(true).doInterceptor(new Hello())).greet("a");
        // With the service loader on, LoadedInterceptor wraps the call although addInterceptor was
        // never called.
        assertEquals(Arrays.asList("loaded.before", "target", "loaded.after"), LOG);

        LOG.clear();
        Object target = new Hello();
        // Without the flag nothing is loaded, so doInterceptor hands back the target object
        // itself.
        assertSame(target, InterceptorProxyManager.getNewInstance().doInterceptor(target));
    }

    @Test
    public void higherOrderRunsOutermostAndEqualOrdersKeepInsertionOrder() throws IOException {
        manager.addInterceptor(new Recorder("a", 0));
        manager.addInterceptor(new Recorder("b", 1));
        manager.addInterceptor(new Recorder("c", 0));
        ((Greeter) manager.doInterceptor(new Hello())).greet("x");
        // b has order 1, so it is outermost; a and c tie at 0, and c, added later, wraps a, giving
        // befores b, c, a and afters in reverse.
        assertEquals(Arrays.asList("b.before", "c.before", "a.before", "target",
                "a.after", "c.after", "b.after"), LOG);
    }

    @Test
    public void jdkProxyImplementsAllInterfacesAndPassesResult() throws IOException {
        manager.addInterceptor(new Recorder("r", 0));
        Object proxy = manager.doInterceptor(new Hello());
        assertTrue(Proxy.isProxyClass(proxy.getClass()));
        // Named comes only from the superclass Base, so the JDK proxy must include inherited
        // interfaces.
        assertEquals("base", ((Named) proxy).name());
        assertEquals("hello x", ((Greeter) proxy).greet("x"));
        // name() is intercepted too, but Base.name does not log, so the first before/after pair
        // has no "target" between them.
        assertEquals(Arrays.asList("r.before", "r.after", "r.before", "target", "r.after"), LOG);
    }

    @Test
    public void classWithoutInterfacesGetsCglibSubclass() {
        manager.addInterceptor(new Recorder("r", 0));
        try {
            // Holder has no no-argument constructor and no arguments are given, so building its
            // subclass is expected to fail.
            manager.doInterceptor(new Holder(null));
            fail("expected no constructor without arguments");
        } catch (RuntimeException expected) {
            // The failed class must not stay the superclass of this thread's next proxy.
        }
        Object proxy = manager.doInterceptor(new Plain());
        assertTrue(proxy instanceof Plain);
        // A runtime class other than Plain whose instances are still Plain marks a generated
        // subclass.
        assertNotSame(Plain.class, proxy.getClass());
        assertEquals("x", ((Plain) proxy).echo("x"));
        assertEquals(Arrays.asList("r.before", "target", "r.after"), LOG);
    }

    @Test
    public void constructorIsFoundByTheTypesOfTheArguments() {
        manager.addInterceptor(new Recorder("r", 0));
        manager.addInterceptor(new Recorder("s", 1));
        List<String> items = new ArrayList<>(Arrays.asList("one", "two"));
        Holder proxy = (Holder) manager.doInterceptor(new Holder(items), new Object[]{new ArrayList<>()});
        // The proxy was constructed with an empty list yet returns "one", because the call reaches
        // the original Holder whose list holds "one" and "two".
        assertEquals("one", proxy.first());
        // s has order 1 and wraps r, whatever the constructor arguments were.
        assertEquals(Arrays.asList("s.before", "r.before", "target", "r.after", "s.after"), LOG);

        // The String argument selects Labelled's String constructor; the label value plays no part
        // in the result.
        Plain labelled = (Plain) manager.doInterceptor(new Labelled("a"), new Object[]{"b"});
        assertEquals("x", labelled.echo("x"));
    }

    @Test
    public void concurrentCallsKeepTheHandlerChosenForTheirOwnTarget() throws Exception {
        manager.addInterceptor(new Recorder("r", 0));
        CountDownLatch helloChosen = new CountDownLatch(1);
        CountDownLatch plainChosen = new CountDownLatch(1);
        // Holds the Hello call just after its handler is chosen until the Plain call has chosen its
        // own, or for a second while the manager keeps the Plain call waiting.
        Handler pause = new Handler() {
            @Override
            public void publish(LogRecord record) {
                try {
                    // The caller is told apart only by whether the log message names Hello; any
                    // other record counts as the Plain call.
                    if (record.getMessage().contains("Hello")) {
                        helloChosen.countDown();
                        plainChosen.await(1, TimeUnit.SECONDS);
                    } else {
                        plainChosen.countDown();
                    }
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(InterceptorProxyManager.class.getName());
        logger.addHandler(pause);
        try {
            // The Hello proxy is built on its own thread, which blocks inside logging once its
            // handler is chosen.
            FutureTask<Object> hello = new FutureTask<>(() -> manager.doInterceptor(new Hello()));
            new Thread(hello).start();
            // Waits until Hello has logged its choice, so the Plain call below runs while Hello is
            // paused mid-way.
            helloChosen.await();
            // Each call must get the proxy kind for its own target: a subclass for Plain and a JDK
            // proxy for Hello.
            assertTrue(manager.doInterceptor(new Plain()) instanceof Plain);
            assertTrue(Proxy.isProxyClass(hello.get().getClass()));
        } finally {
            // The logger is global, so leaving the handler attached would pause logging in later
            // tests.
            logger.removeHandler(pause);
        }
    }

    @Test
    public void lockedCglibHandlerSubclassesATargetWithInterfaces() throws IOException {
        // Fixing the handler to cglib makes even a target with interfaces a subclass proxy,
        // castable to Hello itself.
        manager.setProxyTarget(CglibProxyHandler.class);
        manager.addInterceptor(new Recorder("r", 0));
        Object proxy = manager.doInterceptor(new Hello());
        assertTrue(proxy instanceof Hello);
        assertEquals("hello x", ((Hello) proxy).greet("x"));
        assertEquals(Arrays.asList("r.before", "target", "r.after"), LOG);
    }

    @Test
    public void lockedJdkHandlerReturnsATargetWithoutInterfaces() {
        manager.setProxyTarget(JdkProxyHandler.class);
        manager.addInterceptor(new Recorder("r", 0));
        Object target = new Plain();
        // The test expects the target back unwrapped, with no error, when the JDK handler gets a
        // class without interfaces.
        assertSame(target, manager.doInterceptor(target));
    }

    @Test
    public void registeredHandlerBuildsLayersAndIsToldComplete() throws IOException {
        // The instance is registered with ProxyTypeRegister, then setProxyTarget selects it by its
        // class.
        ProxyTypeRegister.registerProxyHandler(new RecordingHandler());
        manager.setProxyTarget(RecordingHandler.class);
        manager.addInterceptor(new Recorder("r", 0));
        manager.addInterceptor(new Recorder("s", 0));
        Greeter proxy = (Greeter) manager.doInterceptor(new Hello());
        // Two interceptors give two create calls, one per layer, then a single completeProxy call
        // that receives both.
        assertEquals(Arrays.asList("create", "create", "complete 2"), LOG);
        assertEquals("hello x", proxy.greet("x"));
    }

    @Test
    public void aroundRunsCodeBeforeAndAfterAndMayChangeOrSkipTheCall() throws IOException {
        manager.addInterceptor(new Interceptor() {
            @Override
            public Object proceed(ProceedPoint proceed) throws Throwable {
                LOG.add("around.before");
                Object result = proceed.proceed();
                LOG.add("around.after");
                // "hello x" comes back from the target and the caller receives "hello x!".
                return result + "!";
            }
        });
        assertEquals("hello x!", ((Greeter) manager.doInterceptor(new Hello())).greet("x"));
        assertEquals(Arrays.asList("around.before", "target", "around.after"), LOG);

        LOG.clear();
        InterceptorProxyManager skipping = InterceptorProxyManager.getNewInstance();
        skipping.addInterceptor(new Interceptor() {
            @Override
            public Object proceed(ProceedPoint proceed) {
                // proceed.proceed() is never called, so the target does not run, LOG stays empty
                // and the caller gets this value.
                return "skipped";
            }
        });
        assertEquals("skipped", ((Plain) skipping.doInterceptor(new Plain())).echo("x"));
        assertTrue(LOG.isEmpty());
    }

    @Test
    public void jdkProxyRethrowsTheTargetsOwnException() {
        Recorder recorder = new Recorder("r", 0);
        manager.addInterceptor(recorder);
        // r (order 0) is inner and sees the exception first, then s (order 1).
        manager.addInterceptor(new Recorder("s", 1));
        try {
            ((Greeter) manager.doInterceptor(new Hello())).greet(null);
            fail("expected the target's exception");
        } catch (IOException e) {
            // The checked IOException reaches the caller unwrapped, and it is the same object that
            // r recorded.
            assertSame(e, recorder.thrown);
        }
        assertEquals(Arrays.asList("s.before", "r.before", "target", "r.throwing", "s.throwing"), LOG);
    }

    @Test
    public void cglibProxyRethrowsTheTargetsOwnException() {
        Recorder recorder = new Recorder("r", 0);
        manager.addInterceptor(recorder);
        try {
            ((Plain) manager.doInterceptor(new Plain())).echo(null);
            fail("expected the target's exception");
        } catch (IllegalArgumentException e) {
            assertSame(e, recorder.thrown);
        }
        assertEquals(Arrays.asList("r.before", "target", "r.throwing"), LOG);
    }

    @Test
    public void swallowedExceptionReturnsNullAndRunsDoAfter() {
        manager.addInterceptor(new Recorder("r", 0) {
            @Override
            public void doAfterThrowing(Throwable throwable) {
                LOG.add("r.swallowed");
            }
        });
        // With the exception swallowed, echo returns null and doAfter still runs after the swallow
        // entry.
        assertNull(((Plain) manager.doInterceptor(new Plain())).echo(null));
        assertEquals(Arrays.asList("r.before", "target", "r.swallowed", "r.after"), LOG);
    }

    @Test
    public void withoutInterceptorsTheTargetItselfComesBack() {
        Object target = new Plain();
        // With no interceptors and the loader off, no proxy is made.
        assertSame(target, manager.doInterceptor(target));
    }

    /** Interceptor listed for the service loader in META-INF/services. */
    public static class LoadedInterceptor extends Recorder {
        /**
         * A public no-argument constructor lets ServiceLoader instantiate this class.
         */
        public LoadedInterceptor() {
            super("loaded", 0);
        }
    }
}
