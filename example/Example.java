import com.zalvadex.plugin.Interceptor;
import com.zalvadex.plugin.InterceptorProxyManager;

/**
 * Example: two interceptors around a JDK proxy of an interface and a cglib proxy of a plain class.
 */
public class Example {

    /** An interface, so its implementation gets a JDK proxy. */
    public interface Greeter {
        String greet(String who);
    }

    /** A class with no interfaces, so it gets a cglib subclass proxy. */
    public static class Counter {
        public int twice(int n) {
            return 2 * n;
        }
    }

    /** An interceptor that prints its name around each call. */
    static class Printer implements Interceptor {
        private final String name;
        private final int order;

        Printer(String name, int order) {
            this.name = name;
            this.order = order;
        }

        @Override
        public void doBefore() {
            System.out.println("  " + name + " before");
        }

        @Override
        public void doAfter() {
            System.out.println("  " + name + " after");
        }

        @Override
        public int order() {
            return order;
        }
    }

    /** Runs the example. */
    public static void main(String[] args) {
        // A new manager without the service-loaded interceptors, so only the two Printers added
        // below run.
        InterceptorProxyManager manager = InterceptorProxyManager.getNewInstance();
        manager.addInterceptor(new Printer("inner (order 0)", 0));
        // The higher order runs outermost, so each call prints outer before, inner before, inner
        // after, outer after.
        manager.addInterceptor(new Printer("outer (order 1)", 1));

        // The lambda's class implements Greeter, so it gets a JDK proxy. doInterceptor returns
        // Object, hence the cast.
        Greeter greeter = (Greeter) manager.doInterceptor((Greeter) who -> "hello " + who);
        System.out.println("JDK proxy:");
        System.out.println("result: " + greeter.greet("world"));

        // Counter keeps its implicit no-argument constructor, which the cglib subclass is built
        // with; twice(21) still returns 42.
        Counter counter = (Counter) manager.doInterceptor(new Counter());
        System.out.println("cglib proxy:");
        System.out.println("result: " + counter.twice(21));
    }
}
