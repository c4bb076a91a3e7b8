/*
 * Runs the sample service and its client in one Spring context against a RabbitMQ broker on
 * localhost. Each runtime feature is then checked from outside through raw Rabbit messages, JMX
 * and the stats and user queues. The context, client, broker handles, alive flag and data source
 * URL are static and shared by all tests. Tests that change the flag or the URL restore it in
 * finally blocks.
 */
package com.evdanor.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evdanor.methodstats.dto.ExceptionDTO;
import com.evdanor.methodstats.dto.MethodInvocationDTO;
import com.evdanor.rabbit.client.RabbitServiceInvoker;
import com.evdanor.sample.client.SampleClient;
import com.evdanor.sample.service.SampleCheckedException;
import com.evdanor.sample.service.SampleService;
import com.evdanor.sample.service.SampleServiceImpl;
import com.evdanor.service.EvdanorServiceConfig;
import com.evdanor.service.context.EvdanorCallContext;
import com.evdanor.service.dto.PHRequest;
import com.evdanor.service.dto.PHResponse;
import com.evdanor.service.exception.EvdanorException;
import com.evdanor.service.manager.ServiceManagerAliveProvider;
import com.evdanor.service.requestid.RequestMonitor;
import com.evdanor.service.routingkey.PHRoutingKeyResolver;
import com.evdanor.service.security.dto.PrivilegeDTO;
import com.evdanor.service.util.SerializationUtils;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.DirectFieldAccessor;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * The sample service served and called over the RabbitMQ broker on localhost, in a context
 * started the way a host program starts it.
 */
public class ServiceRuntimeTest {

    /**
     * Nothing consumes these queues here, so the tests read what the runtime sends to them.
     */
    static final String STATS = "imethodstatsservice";
    static final String USERS = "userserviceAsync";
    static final String HOST = "samplehost";
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * every host check finds it.
     */
    static final String WORKING_DB = "jdbc:h2:mem:hostcheck;DB_CLOSE_DELAY=-1";
    static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();
    /**
     * Volatile, so a change a test makes is seen by the alive provider on whatever thread calls
     * it.
     */
    static volatile boolean alive = true;

    static AnnotationConfigApplicationContext ctx;
    static CachingConnectionFactory connectionFactory;
    static RabbitAdmin admin;
    static RabbitTemplate rabbit;
    static SampleClient client;

    /**
     * The beans a host program adds: a resolver serving sampleExchange for north and south, an
     * alive provider tied to the static flag, and the data source the host check probes.
     */
    public static class HostBeans {
        @Bean
        public PHRoutingKeyResolver regions() {
            return new FixedRoutingKeys("sampleExchange", "north", "south");
        }

        @Bean
        public ServiceManagerAliveProvider aliveProvider() {
            return () -> alive;
        }

        @Bean
        public DataSource checkedDataSource() {
            return DATA_SOURCE;
        }
    }

    @BeforeClass
    public static void start() {
        connectionFactory = new CachingConnectionFactory("localhost");
        admin = new RabbitAdmin(connectionFactory);
        rabbit = new RabbitTemplate(connectionFactory);
        // Both queues are declared and emptied first, so messages left from earlier runs cannot
        // affect the assertions.
        for (String queue : new String[] {STATS, USERS}) {
            admin.declareQueue(new Queue(queue));
            admin.purgeQueue(queue, false);
        }
        DATA_SOURCE.setURL(WORKING_DB);
        // The host id is set only while the context starts. The finally clears it even if startup
        // fails, while HOST itself is used later as the host check's routing key.
        System.setProperty("hostservice.id", HOST);
        try {
            ctx = new AnnotationConfigApplicationContext(EvdanorServiceConfig.class, HostBeans.class,
                    SampleServiceImpl.class, SampleClient.class);
        } finally {
            System.clearProperty("hostservice.id");
        }
        client = ctx.getBean(SampleClient.class);
    }

    @AfterClass
    public static void stop() {
        // The context closes before the connection factory, so its listeners stop before their
        // connections go away.
        ctx.close();
        connectionFactory.destroy();
    }

    /** Every request that reaches the queue until it stays empty for the given time. */
    static List<PHRequest> received(String queue, long quietMillis) {
        List<PHRequest> requests = new ArrayList<>();
        Message message;
        // Each receive waits up to quietMillis, and the first one that times out returns null and
        // ends the loop, so a call always lasts at least quietMillis.
        while ((message = rabbit.receive(queue, quietMillis)) != null) {
            requests.add((PHRequest) SerializationUtils.deserialize(message.getBody()));
        }
        return requests;
    }

    static PHResponse call(String key) {
        // Bypasses the client: no caller context, arguments or classes, only the method key.
        PHRequest request = new PHRequest(null, "sampleservice", key, null, null);
        // The empty exchange name selects the default exchange, which routes by queue name.
        Message reply = rabbit.sendAndReceive("", "sampleservice", RabbitServiceInvoker.buildMessage(request));
        return (PHResponse) SerializationUtils.deserialize(reply.getBody());
    }

    static Object ping() {
        return call("serviceManagerPing").getResponseObj();
    }

    static Object hostCheck() {
        // The host check is addressed by exchange and host id. The empty body carries no question.
        Message reply = rabbit.sendAndReceive("dataSourceCheckExchange", HOST, new Message(new byte[0], new MessageProperties()));
        return SerializationUtils.deserialize(reply.getBody());
    }

    @Test
    public void synchronousCallReturnsTheResult() {
        assertEquals("Hello Ada", client.greet("Ada"));
        assertEquals("Hello Grace", client.greet("Grace"));
        assertEquals("HELLO ADA", client.greet("Ada", SampleService.Tone.LOUD));
    }

    @Test
    public void exceptionsReachTheCaller() {
        // Purged so the search below finds only records from this call.
        admin.purgeQueue(STATS, false);
        String reference = null;
        try {
            client.check("boom");
            fail();
        } catch (EvdanorException e) {
            assertEquals("bad value boom", e.getMessage());
            // className has no getter, so it is read from the field; it holds the simple name of
            // the service-side exception.
            assertEquals("IllegalArgumentException", new DirectFieldAccessor(e).getPropertyValue("className"));
            reference = e.getReference();
        } catch (SampleCheckedException e) {
            fail();
        }
        assertNotNull(reference);
        final String id = reference;
        // The reference the caller receives must equal the id of the ExceptionDTO sent to the
        // stats queue under recordException.
        assertTrue(received(STATS, 1000).stream().anyMatch(r -> "recordException".equals(r.getKey())
                && id.equals(((ExceptionDTO) r.getPayload()[0]).getId())));
        try {
            // A checked exception declared by check comes back as itself, not as an
            // EvdanorException.
            client.check("checked");
            fail();
        } catch (SampleCheckedException e) {
            assertEquals("checked", e.getMessage());
        }
    }

    @Test
    public void unknownMethodIsAnsweredWithAnError() {
        // An unknown method key still gets a reply, with the exception set.
        assertNotNull(call("noSuchMethod").getException());
    }

    @Test
    public void asynchronousCallReachesTheService() throws Exception {
        client.record("async call");
        // The async call returns before the service runs, so the test waits up to ten seconds on
        // the queue the implementation fills.
        assertEquals("async call", SampleServiceImpl.RECORDED.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void exchangeCallIsServedByTheQueueOfItsRoutingKey() {
        // The first argument is the routing key, and results like "north:a" show which key served
        // the call.
        assertEquals("north:a", client.route("north", "a"));
        assertEquals("south:b", client.route("south", "b"));
    }

    @Test
    public void licencedCallIsRefusedForAHireCompany() {
        EvdanorCallContext callContext = ctx.getBean(EvdanorCallContext.class);
        // With a hire company set, the call is refused. clean() in finally removes the company, so
        // the same call then succeeds.
        callContext.setHireCompanyID("hc1");
        try {
            client.licenced("x");
            fail();
        } catch (EvdanorException e) {
            assertEquals("No valid licence", e.getMessage());
        } finally {
            callContext.clean();
        }
        assertEquals("licenced x", client.licenced("x"));
    }

    @Test
    public void serviceManagerPingAsksTheAliveProviders() {
        // The ping reply follows the alive providers: true while the flag is set and false once it
        // is cleared.
        assertEquals(Boolean.TRUE, ping());
        alive = false;
        try {
            assertEquals(Boolean.FALSE, ping());
        } finally {
            alive = true;
        }
    }

    @Test
    public void hostDataSourceCheck() {
        assertEquals(Boolean.TRUE, hostCheck());
        // IFEXISTS=TRUE stops H2 from creating the missing file database, so the check answers
        // false.
        DATA_SOURCE.setURL("jdbc:h2:./target/no-such-db;IFEXISTS=TRUE");
        try {
            assertEquals(Boolean.FALSE, hostCheck());
        } finally {
            DATA_SOURCE.setURL(WORKING_DB);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mbeanAnswersThroughThePlatformServer() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.evdanor.jmx:type=EvdanorService");
        Map<String, Set<String>> queues = (Map<String, Set<String>>) server.getAttribute(name, "QueueNames");
        // QueueNames maps each queue or exchange to its routing keys. SyncQueueNames holds only
        // synchronous queues, so the async queue is absent from it.
        assertTrue(queues.keySet().containsAll(Arrays.asList("sampleservice", "sampleserviceAsync", "sampleExchange")));
        assertTrue(queues.get("sampleExchange").containsAll(Arrays.asList("north", "south")));
        Map<String, Set<String>> syncQueues = (Map<String, Set<String>>) server.getAttribute(name, "SyncQueueNames");
        assertTrue(syncQueues.containsKey("sampleservice"));
        assertFalse(syncQueues.containsKey("sampleserviceAsync"));

        String[] twoStrings = {String.class.getName(), String.class.getName()};
        // JMX takes the operation's signature as class names, here two Strings.
        server.invoke(name, "setLogLevel", new Object[] {"com.evdanor.sample.jmx", "ERROR"}, twoStrings);
        assertEquals("ERROR", ((Map<String, String>) server.getAttribute(name, "LogLevels")).get("com.evdanor.sample.jmx"));

        Map<String, String> memory = (Map<String, String>) server.invoke(name, "isAlive", new Object[] {true}, new String[] {"boolean"});
        assertTrue(memory.keySet().containsAll(Arrays.asList("maxMemory", "totalMemory", "freeMemory")));
        // The process id is compared with what /proc/self resolves to, so this check runs only on
        // Linux.
        assertEquals(Integer.parseInt(new File("/proc/self").getCanonicalFile().getName()), server.getAttribute(name, "ProcessID"));
    }

    @Test
    public void requestMonitorRecordsCallsUnlessDisabled() {
        // drained, not purged: a service's record of an earlier call may reach the queue after its reply
        received(STATS, 500);
        // Clearing the monitor makes the next call start a fresh request, whose id is read back
        // from the bean.
        RequestMonitor.clean();
        client.greet("Ada");
        String requestID = ctx.getBean(RequestMonitor.class).getRequestID();
        List<MethodInvocationDTO> records = received(STATS, 1000).stream()
                .filter(r -> "recordMethodInvocationWithReference".equals(r.getKey()))
                .map(r -> (MethodInvocationDTO) r.getPayload()[0]).collect(Collectors.toList());
        // outbound request and inbound response on the client, inbound request and outbound response on the service
        assertEquals(4, records.size());
        // All four records carry that request id and the call id "1.1".
        assertTrue(records.stream().allMatch(r -> requestID.equals(r.getRequestID()) && "1.1".equals(r.getCallID())));

        // Calls to quiet methods are not recorded, so nothing reaches the stats queue.
        assertEquals("q", client.quiet("q"));
        assertTrue(received(STATS, 1000).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void privilegesAreRegisteredAtStart() {
        // The privileges were sent to the user service's async queue when the context started.
        // Each message's payload is a set of PrivilegeDTO, and the collected names must include
        // the service and method privileges.
        Set<String> names = received(USERS, 1000).stream().filter(r -> "registerPrivileges".equals(r.getKey()))
                .flatMap(r -> ((Set<PrivilegeDTO>) r.getPayload()[0]).stream()).map(PrivilegeDTO::getName)
                .collect(Collectors.toSet());
        assertTrue(names.containsAll(Arrays.asList("Sample", "Sample_greet")));
    }
}
