/*
 * Checks what the annotation processor generated from the sample interfaces, without a broker. The
 * REST controller runs in a small Spring context, and the generated clients are given a
 * FixedInvoker in place of a Rabbit one. The processor itself is run in-process by javac over
 * source strings to check the errors it reports.
 */
package com.evdanor.sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.evdanor.sample.client.SampleClient;
import com.evdanor.sample.client.SampleClientCacheConfig;
import com.evdanor.sample.client.TryCalcService;
import com.evdanor.sample.service.SampleCheckedException;
import com.evdanor.sample.service.SampleService;
import com.evdanor.sample.service.SampleServiceImpl;
import com.evdanor.service.PHServiceInvoker;
import com.evdanor.service.annotation.processor.PHServiceAnnotationProcessor;
import com.evdanor.service.exception.EvdanorException;
import com.restprohire.sampleservice.SampleServiceController;
import com.restprohire.sampleservice.request.Greet1Request;
import com.restprohire.sampleservice.request.Greet2Request;

import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.cache.expiry.Duration;
import javax.cache.expiry.ExpiryPolicy;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaCompiler.CompilationTask;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.access.annotation.Secured;

/**
 * What the annotation processor generated from the sample interfaces, run without a broker.
 */
public class GeneratedCodeTest {

    /** Answers every sync call with a fixed value, or fails it with a fixed throwable. */
    static class FixedInvoker implements PHServiceInvoker {
        /**
         * When failure is set it is thrown and answer is ignored.
         */
        private final Object answer;
        private final Throwable failure;

        FixedInvoker(Object answer, Throwable failure) {
            this.answer = answer;
            this.failure = failure;
        }

        /**
         * The service, method, types and timeout are ignored, so these tests check only how a
         * client handles what comes back.
         */
        @Override
        public Object callSync(String serviceName, String methodName, Class[] argTypes, Integer timeout, Object... args) throws Throwable {
            if (failure != null) {
                throw failure;
            }
            return answer;
        }

        /**
         * The persistent flag is dropped, so both sync overloads behave alike.
         */
        @Override
        public Object callSync(String serviceName, String methodName, Class[] argTypes, Integer timeout, Boolean persistent, Object... args) throws Throwable {
            return callSync(serviceName, methodName, argTypes, timeout, args);
        }

        @Override
        public void callAsync(String serviceName, String methodName, Class[] argTypes, Object... args) {
        }

        @Override
        public void callAsync(String serviceName, String methodName, Class[] argTypes, Boolean persistent, Object... args) {
        }
    }

    @Test
    public void restControllerCallsTheServiceAndIsSecured() throws Exception {
        // The context holds only the implementation and the controller, so the controller methods
        // reach SampleServiceImpl with no messaging in between.
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(SampleServiceImpl.class, SampleServiceController.class)) {
            Greet1Request request = new Greet1Request();
            request.setName1("Ada");
            assertEquals("Hello Ada", ctx.getBean(SampleServiceController.class).greet1(request));
            // The tone overload gets its own request type, and LOUD upper-cases the greeting.
            Greet2Request overload = new Greet2Request();
            overload.setName1("Ada");
            overload.setTone2(SampleService.Tone.LOUD);
            assertEquals("HELLO ADA", ctx.getBean(SampleServiceController.class).greet2(overload));
        }
        // The generated endpoint carries @Secured with the service privilege and a per-method
        // privilege, the same names the runtime test sees registered at start.
        Secured secured = SampleServiceController.class.getMethod("greet1", Greet1Request.class).getAnnotation(Secured.class);
        assertArrayEquals(new String[] {"Sample", "Sample_greet"}, secured.value());
        // Methods whose names start with quiet get no controller method.
        assertFalse(Arrays.stream(SampleServiceController.class.getMethods()).anyMatch(m -> m.getName().startsWith("quiet")));
    }

    @Test
    public void tryClientGivesSuccessAndFailure() {
        // The TRY-style client returns a result object holding either the value or the cause,
        // instead of throwing.
        TryCalcService calc = new TryCalcService();
        calc.setServiceInvoker(new FixedInvoker(5, null));
        assertEquals(Integer.valueOf(5), calc.add(2, 3).get());
        EvdanorException failure = new EvdanorException("down");
        calc.setServiceInvoker(new FixedInvoker(null, failure));
        // The invoker's failure comes back as the cause itself, not wrapped.
        assertSame(failure, calc.add(2, 3).getCause());
    }

    @Test
    public void clientRethrowsWhatTheInvokerThrows() throws Exception {
        // Three cases of the client's rethrow rule. An EvdanorException passes through unchanged,
        // and so does a checked exception that check lets through. Any other checked exception
        // arrives wrapped in IllegalStateException with the original as its cause.
        SampleClient client = new SampleClient();
        EvdanorException evdanor = new EvdanorException("remote");
        client.setServiceInvoker(new FixedInvoker(null, evdanor));
        try {
            client.greet("x");
            fail();
        } catch (EvdanorException e) {
            assertSame(evdanor, e);
        }
        SampleCheckedException checked = new SampleCheckedException("checked");
        client.setServiceInvoker(new FixedInvoker(null, checked));
        try {
            client.check("x");
            fail();
        } catch (SampleCheckedException e) {
            assertSame(checked, e);
        }
        Exception other = new java.io.IOException("io");
        client.setServiceInvoker(new FixedInvoker(null, other));
        try {
            client.check("x");
            fail();
        } catch (IllegalStateException e) {
            assertSame(other, e.getCause());
        }
    }

    /** Compiles one source file with the annotation processor and gives the errors javac reports. */
    static List<String> compileErrors(String className, String source) throws Exception {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///" + className.replace('.', '/') + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        // Each call writes generated sources to a fresh temporary directory, so one run never sees
        // another's output.
        String out = Files.createTempDirectory("processor").toString();
        // -proc:only runs the processor without compiling classes. The test classpath lets the
        // source resolve the annotation types.
        CompilationTask task = javac.getTask(null, null, diagnostics,
                Arrays.asList("-proc:only", "-s", out, "-classpath", System.getProperty("java.class.path")), null, Arrays.asList(file));
        task.setProcessors(Arrays.asList(new PHServiceAnnotationProcessor()));
        task.call();
        // Only ERROR diagnostics are kept, in the default locale, so warnings never change the
        // expected lists.
        return diagnostics.getDiagnostics().stream().filter(d -> d.getKind() == Diagnostic.Kind.ERROR)
                .map(d -> d.getMessage(null)).collect(Collectors.toList());
    }

    @Test
    public void processorReportsAPackageWithoutAServiceSegment() throws Exception {
        // The package aservice has no segment named service. a.service, used in the next test,
        // passes this check.
        assertEquals(Arrays.asList("Service class must be in a package named xx.xxx.service"), compileErrors("aservice.CalcService",
                "package aservice; @com.evdanor.service.annotation.PHService(major = 1, minor = 0) public interface CalcService {}"));
    }

    @Test
    public void processorReportsAMethodWhoseEndpointIsNotDeclared() throws Exception {
        // Both client styles must report the same error. The interface maps to calcservice, its
        // lower-cased name, but the only declared endpoint is calc.
        for (String type : new String[] {"OLD_STYLE", "TRY"}) {
            assertEquals(Arrays.asList("Endpoint calcservice is not declared"), compileErrors("a.service.CalcService",
                    "package a.service; import com.evdanor.service.annotation.*;"
                    + " @PHService(major = 1, minor = 0, type = PHClientType." + type + ")"
                    + " @PHEndpoints(endpoints = @PHEndpoint(name = \"calc\"))"
                    + " public interface CalcService extends com.evdanor.service.EvdanorService { Integer add(int a, int b); }"));
        }
    }

    @Test
    public void cacheConfigurationCarriesTheExpiry() {
        ExpiryPolicy policy = (ExpiryPolicy) new SampleClientCacheConfig().greetingsCacheConfiguration().getExpiryPolicyFactory().create();
        // Newly created entries in the greetings cache expire after 300 seconds.
        assertEquals(new Duration(TimeUnit.SECONDS, 300), policy.getExpiryForCreation());
    }
}
