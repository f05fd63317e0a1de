/*
 * Tests the coroutine helpers in CoroutineIntrinsics and the context, dispatcher and defaults
 * objects used with them. Each coroutine finishes into a Completion, a CompletableFuture that also
 * serves as the final continuation, so a test can block on get() for the result or the failure.
 * Cases cover plain one-argument blocks, suspend lambdas built through create, and two-argument
 * blocks with a receiver, plus failure, suspension, interception and dispatch. ChannelDefaults is
 * loaded again in a fresh class loader for each property value, so its static initializer runs
 * once per case.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineName;

import org.junit.Test;

public class CoroutinePiecesTest {
  /** Records what the coroutine finished with, and on which thread. */
  static final class Completion extends CompletableFuture<Object> implements Continuation<Object> {
    /**
     * Returned by getContext, so the coroutine under test sees this context; the tests use it to
     * place a name or a dispatcher there.
     */
    final CoroutineContext context;
    /**
     * Written by whichever thread resumes the coroutine and read by the test thread after get()
     * returns; volatile makes that write visible to the reader.
     */
    volatile Thread thread;

    Completion(CoroutineContext context) {
      this.context = context;
    }

    public CoroutineContext getContext() {
      return context;
    }

    public void resumeWith(Object result) {
      // Set before complete(), so by the time get() returns on the test thread, the thread is
      // already recorded.
      thread = Thread.currentThread();
      // The result is either the plain value or a Kotlin Result failure object; the failure case
      // unwraps it with ResultKt.throwOnFailure.
      complete(result);
    }
  }

  /** A two-argument block as Kotlin compiles one: a Lambda of arity 2. */
  static final class Greeting extends Lambda implements BinaryFunction {
    Greeting() {
      // Declares arity 2. The plain BinaryFunction lambda in the arity test differs from this
      // class only in not being a Lambda of arity 2, and that lambda is refused.
      super(2);
    }

    /**
     * The continuation is ignored and a value comes back at once, so the block never suspends;
     * with receiver "world" the coroutine finishes with "hello world".
     */
    public Object invoke(Object receiver, Object continuation) {
      return "hello " + receiver;
    }
  }

  /** A suspend lambda without receiver as Kotlin compiles one: it builds its own coroutine. */
  static final class Compiled extends ContinuationBase implements Function1 {
    Compiled(Continuation<?> completion) {
      super(completion);
    }

    public CoroutineContext getContext() {
      // The context comes from the completion. The test passes a Compiled made with a null
      // completion, yet expects the result to reach done; create supplies that by wrapping a fresh
      // Compiled around the given completion.
      return completion.getContext();
    }

    protected Object invokeSuspend(Object result) {
      return "compiled";
    }

    public Continuation<Unit> create(Continuation<?> completion) {
      return new Compiled(completion);
    }

    public Object invoke(Object continuation) {
      // Builds a fresh instance around the given continuation and runs its body with Unit at once,
      // so the call returns "compiled" without suspending.
      return new Compiled((Continuation<?>) continuation).invokeSuspend(Unit.INSTANCE);
    }
  }

  @Test
  public void createdCoroutinesRunTheirBlockToCompletion() throws Exception {
    // Each case runs twice, with an empty context and with one holding a CoroutineName, so that
    // the results do not depend on what the context contains.
    for (CoroutineContext context : new CoroutineContext[] {EmptyCoroutineContext.INSTANCE, new CoroutineName("c")}) {
      Completion done = new Completion(context);
      // Resuming with Unit starts the block, and whatever the block returns becomes done's result.
      CoroutineIntrinsics.createCoroutineUnintercepted((Function1) c -> "value", done).resumeWith(Unit.INSTANCE);
      assertEquals("value", done.get());

      done = new Completion(context);
      CoroutineIntrinsics.createCoroutineUnintercepted(new Compiled(null), done).resumeWith(Unit.INSTANCE);
      assertEquals("compiled", done.get());

      done = new Completion(context);
      CoroutineIntrinsics.createCoroutineUnintercepted(new Greeting(), "world", done).resumeWith(Unit.INSTANCE);
      assertEquals("hello world", done.get());

      done = new Completion(context);
      CoroutineIntrinsics.createCoroutineUnintercepted((Function1) c -> {
        // The exception must not escape resumeWith. done receives a failure Result instead, and
        // throwOnFailure rethrows it with the message "broken".
        throw new IllegalStateException("broken");
      }, done).resumeWith(Unit.INSTANCE);
      Object failure = done.get();
      assertEquals("broken", assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(failure)).getMessage());

      done = new Completion(context);
      Continuation<Object>[] suspended = new Continuation[1];
      CoroutineIntrinsics.createCoroutineUnintercepted((Function1) c -> {
        // The block keeps the continuation it was handed and returns COROUTINE_SUSPENDED. done
        // therefore stays incomplete until that continuation is resumed with "later", which then
        // becomes done's result.
        suspended[0] = (Continuation<Object>) c;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
      }, done).resumeWith(Unit.INSTANCE);
      assertTrue(!done.isDone());
      suspended[0].resumeWith("later");
      assertEquals("later", done.get());
    }
  }

  @Test
  public void wrappedBlocksResumeTheCompletionAndWrongAritiesAreRefused() throws Exception {
    Completion done = new Completion(new CoroutineName("w"));
    Object[] wrapper = new Object[1];
    // The block returns the continuation it received. assertSame thus shows two things: the
    // wrapper passes the block's return value back unchanged, and resuming that continuation with
    // 42 completes done with 42.
    Object returned = CoroutineIntrinsics.wrapWithContinuationImpl((Function1) c -> wrapper[0] = c, done);
    assertSame(wrapper[0], returned);
    ((Continuation<Object>) wrapper[0]).resumeWith(42);
    assertEquals(42, done.get());

    assertEquals("hello you", CoroutineIntrinsics.wrapWithContinuationImpl(new Greeting(), "you", done));
    // A Function3 gets the receiver "hi", the parameter "you" and the continuation, giving "hi
    // you" directly.
    assertEquals("hi you", CoroutineIntrinsics.wrapWithContinuationImpl((Function3) (r, p, c) -> r + " " + p, "hi", "you", done));
    assertThrows(ClassCastException.class, () -> CoroutineIntrinsics.wrapWithContinuationImpl(
        (BinaryFunction) (receiver, c) -> receiver, "you", done));
  }

  @Test
  public void interceptedResumesOnTheSharedScheduler() throws Exception {
    // done carries SchedulerDispatcher.INSTANCE as its context, so intercepted finds a dispatcher
    // to wrap the coroutine with.
    Completion done = new Completion(SchedulerDispatcher.INSTANCE);
    Continuation<Unit> coroutine = CoroutineIntrinsics.createCoroutineUnintercepted((Function1) c -> "ran", done);
    Continuation<Unit> intercepted = CoroutineIntrinsics.intercepted(coroutine);
    // A second call is expected to return the very same wrapper object, not a new one.
    assertSame(intercepted, CoroutineIntrinsics.intercepted(coroutine));
    intercepted.resumeWith(Unit.INSTANCE);
    // The block runs on another thread, so the wait is bounded; a plain get() would hang the test
    // if the dispatch never ran.
    assertEquals("ran", done.get(5, TimeUnit.SECONDS));
    assertEquals("DefaultDispatcher-worker", done.thread.getName());

    Continuation<Unit> plain = CoroutineIntrinsics.createCoroutineUnintercepted((Function1) c -> "ran", new Completion(new CoroutineName("p")));
    // Here the context holds only a name and no dispatcher, so intercepted is expected to return
    // the coroutine itself.
    assertSame(plain, CoroutineIntrinsics.intercepted(plain));
  }

  @Test
  public void dispatchRunsOnTheSharedPool() throws Exception {
    CompletableFuture<Thread> ran = new CompletableFuture<>();
    SchedulerDispatcher.INSTANCE.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran.complete(Thread.currentThread()));
    // Only shows that the runnable ran on some thread other than the test thread.
    assertNotSame(Thread.currentThread(), ran.get(5, TimeUnit.SECONDS));
  }

  @Test
  public void contextElementWorksInKotlinContexts() {
    // ContextElement.INSTANCE serves as both the element and its key, so the lookup must return
    // the element itself.
    CoroutineContext context = EmptyCoroutineContext.INSTANCE.plus(ContextElement.INSTANCE);
    assertSame(ContextElement.INSTANCE, context.get(ContextElement.INSTANCE));
    CoroutineContext both = ContextElement.INSTANCE.plus(new CoroutineName("n"));
    assertEquals(new CoroutineName("n"), both.get(CoroutineName.Key));
    assertSame(ContextElement.INSTANCE, both.get(ContextElement.INSTANCE));
    // Removing its own key leaves the empty context. Removing any other key returns the element
    // unchanged.
    assertSame(EmptyCoroutineContext.INSTANCE, ContextElement.INSTANCE.minusKey(ContextElement.INSTANCE));
    assertSame(ContextElement.INSTANCE, ContextElement.INSTANCE.minusKey(CoroutineName.Key));
    // fold visits exactly one element, so "start" becomes "start+1".
    assertEquals("start+1", ContextElement.INSTANCE.fold("start", (acc, element) -> acc + "+1"));
  }

  /** ChannelDefaults loaded afresh with the property set to value, or unset for null. */
  static int capacity(String value) throws Exception {
    // The property is set or cleared before loading, because ChannelDefaults reads it in its
    // static initializer.
    String name = "kotlinx.coroutines.channels.defaultBuffer";
    if (value == null) {
      System.clearProperty(name);
    } else {
      System.setProperty(name, value);
    }
    URL classes = ChannelDefaults.class.getProtectionDomain().getCodeSource().getLocation();
    // The loader has a null parent and looks only at the code-source location of ChannelDefaults.
    // That forces a fresh copy of the class whose initializer runs again, whereas the copy in the
    // test's own loader would keep its first value.
    try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, null)) {
      // Passing true initializes the class, and getInt(null) reads the static field of that fresh
      // copy; the loader is closed once the value is read.
      return Class.forName("unnamed.ChannelDefaults", true, loader).getField("CHANNEL_DEFAULT_CAPACITY").getInt(null);
    } finally {
      // The property is always cleared afterwards, so later loads see it unset; any value the
      // process had before is lost.
      System.clearProperty(name);
    }
  }

  @Test
  public void channelCapacityComesFromItsProperty() throws Exception {
    assertEquals(64, capacity(null));
    assertEquals(7, capacity("7"));
    // A value of 0 and a non-number both make the static initializer fail, which Class.forName
    // reports as ExceptionInInitializerError. With the property unset the capacity is 64, and "7"
    // gives 7.
    assertThrows(ExceptionInInitializerError.class, () -> capacity("0"));
    assertThrows(ExceptionInInitializerError.class, () -> capacity("many"));
    // Expects Defaults.DEFAULT_VALUE to be the very same object as ValueHolder.INSTANCE.
    assertSame(ValueHolder.INSTANCE, Defaults.DEFAULT_VALUE);
  }
}
