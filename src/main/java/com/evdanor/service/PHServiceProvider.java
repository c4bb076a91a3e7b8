/*
 * When a RabbitMQ connection factory is present, startup registers this bean as a JMX MBean and
 * turns each EvdanorService bean whose interface carries PHService into a client or a server. A
 * client gets a RabbitServiceInvoker wired to declared queues and exchanges. A server gets
 * declared queues, exchange bindings and a listener container that feeds a ServiceListener. A
 * configured host service ID adds a data-source check queue. The shared admin field must exist
 * before any declare helper runs, and every started container is kept so it can be stopped on
 * destruction. The remaining methods serve JMX for liveness, memory, queue names, process ID,
 * logging and shutdown.
 */
package com.evdanor.service;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.evdanor.rabbit.client.RabbitServiceInvoker;
import com.evdanor.service.annotation.PHEndpoint;
import com.evdanor.service.annotation.PHEndpointType;
import com.evdanor.service.annotation.PHEndpoints;
import com.evdanor.service.annotation.PHLicenced;
import com.evdanor.service.annotation.PHService;
import com.evdanor.service.annotation.PHServiceClient;
import com.evdanor.service.annotation.PHServiceMethod;
import com.evdanor.service.context.EvdanorCallContext;
import com.evdanor.service.exception.RabbitExceptionStore;
import com.evdanor.service.licence.CurrentLicenceConsumptionProvider;
import com.evdanor.service.licence.LicenceChecker;
import com.evdanor.service.listener.DataSourceCheckListener;
import com.evdanor.service.listener.ServiceListener;
import com.evdanor.service.manager.ServiceManagerAliveProvider;
import com.evdanor.service.register.ServiceRegister;
import com.evdanor.service.requestid.RequestMonitor;
import com.evdanor.service.routingkey.PHRoutingKeyResolver;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * Startup must wait for the evdanorServiceConfig bean, because init reads beans it sets up.
 */
@DependsOn("evdanorServiceConfig")
@Component
public class PHServiceProvider implements PHServiceProviderMBean {

    /**
     * Fixed direct exchange for data-source checks; the host service queue is bound to it with the
     * host service ID as routing key.
     */
    private static final String DS_CHECK_EXCHANGE_NAME = "dataSourceCheckExchange";

    /**
     * Each service container starts this many consumers and may grow to twice as many, so the
     * default of 10 allows up to 20.
     */
    @Value("${service.consumercount:10}")
    private Integer consumerCount;
    /**
     * The placeholder default is the literal two-character text of two single quotes rather than
     * an empty string, which is why init also compares against that text.
     */
    @Value("${hostservice.id:''}")
    private String hostServiceID;
    /**
     * Optional lists stay null when no matching beans exist, so init checks this one before
     * iterating.
     */
    @Autowired(required = false)
    private List<EvdanorService> evdanorServices;
    @Autowired(required = false)
    private CachingConnectionFactory connectionFactory;
    @Autowired(required = false)
    private List<PHRoutingKeyResolver> routingKeyResolvers;
    /**
     * Passed unchanged to DataSourceCheckListener, so it may be null when no data source beans
     * exist.
     */
    @Autowired(required = false)
    private List<DataSource> dataSources;
    @Autowired
    private RequestMonitor requestMonitor;
    @Autowired
    private RabbitExceptionStore exceptionManager;
    /**
     * Created in init only when there is work to declare; declareQueue and declareExchange
     * dereference it, so they may run only after it is set.
     */
    private RabbitAdmin admin;
    @Autowired
    private EvdanorCallContext evdanorCallContext;
    @Autowired
    private LicenceChecker licenceChecker;
    @Autowired(required = false)
    private List<CurrentLicenceConsumptionProvider> currentLicenceConsumptionProviders;
    @Autowired(required = false)
    private List<ServiceManagerAliveProvider> aliveProviders;
    /**
     * Every container started by init is added here so stopContainers can stop it.
     */
    private final List<SimpleMessageListenerContainer> containers = new ArrayList<>();
    
    public PHServiceProvider() {
        System.out.println("constructing service provider");
    }

    @PostConstruct
    public void init() throws Exception {
        // if connectionFactory is null there is nothing to do here
        if (connectionFactory == null) {
            return;
        }

        // Set before this method builds any admin, container or invoker from the factory.
        connectionFactory.setRequestedHeartBeat(10);

        System.out.println("Looking up any services or clients that require setting up");
        // The ObjectName is fixed, so it is registered only once; a second registration under the
        // same name would throw.
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.evdanor.jmx:type=EvdanorService");

        if(!mbs.isRegistered(name)) {
            mbs.registerMBean(this, name);
        }

        if (evdanorServices != null && !evdanorServices.isEmpty()) {
            // Services are set up only when at least one EvdanorService bean exists; beans whose
            // getServiceInterface gives null are skipped.
            admin = new RabbitAdmin(connectionFactory);
            Class<?> interfaceClz;
            for (EvdanorService candidateService : evdanorServices) {
                interfaceClz = candidateService.getServiceInterface();
                if (interfaceClz != null) {
                    setupEvdanorService(candidateService, interfaceClz);
                }
            }
            
        }
        
        // The ID counts only when it is present, not blank and not the quoted default text.
        if (hostServiceID != null && !hostServiceID.trim().isEmpty() && !hostServiceID.equalsIgnoreCase("''")) {
            // the admin only exists yet if services were set up above
            if (admin == null) {
                admin = new RabbitAdmin(connectionFactory);
            }
            DirectExchange exchange = declareExchange(DS_CHECK_EXCHANGE_NAME);
            // Passing major version 1 keeps the queue name equal to the host service ID, because
            // declareQueue adds a suffix only above 1.
            Queue queue = declareQueue(1, hostServiceID);
            
            SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
            container.addQueueNames(hostServiceID);
            // Data-source checks use a fixed two consumers instead of consumerCount.
            container.setConcurrentConsumers(2);
            DataSourceCheckListener listener = 
                    new DataSourceCheckListener(dataSources, new RabbitTemplate(connectionFactory));
            // The queue name and the routing key are both the host service ID.
            admin.declareBinding(BindingBuilder.bind(queue).to(exchange).with(hostServiceID));
            container.setMessageListener(listener);
            container.start();
            containers.add(container);
        }

        System.out.println("Finished bootstrapping services");
    }
    
    /**
     * A PHServiceClient annotation on the implementation class makes the bean a client; without it
     * the bean serves requests.
     */
    private void setupEvdanorService(EvdanorService candidateService, 
            Class<?> candidateInterfaceClass) throws Exception {
        Class<?> theClass = getClass(candidateService);
        PHServiceClient phServiceClientAnnotation = theClass.getAnnotation(PHServiceClient.class);
        if (phServiceClientAnnotation == null) {
            System.out.println("Creating service:" + theClass.getSimpleName());
            createService(candidateService, candidateInterfaceClass);
        } else {
            System.out.println("Creating client:" + theClass.getSimpleName());
            createClient(candidateService, candidateInterfaceClass);
        }
    }
    
    /**
     * For JDK dynamic proxies the annotations sit on the target class and not on the proxy class,
     * so the target class is returned.
     */
    private Class<?> getClass(EvdanorService candidateService) {
        if (AopUtils.isJdkDynamicProxy(candidateService)) {
            return ((Advised) candidateService).getTargetClass();
        } else {
            return candidateService.getClass();
        }
    }
    
    /**
     * Builds a map from logical endpoint names to the real queue or exchange names, registers
     * those endpoints on a new invoker, then maps every interface method onto one of them.
     */
    private void createClient(EvdanorService candidateService,
            Class<?> candidateInterfaceClass) {        
        RabbitServiceInvoker serviceInvoker = 
                new RabbitServiceInvoker(connectionFactory, requestMonitor, evdanorCallContext);
        
        // The interface came from getServiceInterface, so its PHService annotation is present
        // here.
        PHService serviceAnnon = candidateInterfaceClass.getAnnotation(PHService.class);
        Integer majorVersion = serviceAnnon.major();
        Map<String, String> endPointMap = new HashMap<>();
        
        PHEndpoints endpoints = candidateInterfaceClass.getAnnotation(PHEndpoints.class);
        // With no endpoints declared there is one default queue named after the lowercased
        // interface name, e.g. OrderService at major 2 gives queue orderservice2 and the map entry
        // orderservice to orderservice2.
        if (endpoints == null || endpoints.endpoints() == null
                || endpoints.endpoints().length == 0) {
            String defaultQueueName = candidateInterfaceClass.getSimpleName().toLowerCase();
            serviceInvoker.addEndpoint(defaultQueueName, PHEndpointType.QUEUE);
            String queueName = declareQueue(majorVersion, defaultQueueName).getName();
            serviceInvoker.addQueueTemplate(queueName);
            endPointMap.put(defaultQueueName, queueName);
        } else {
            String endpointName;
            for (PHEndpoint endpoint : endpoints.endpoints()) {
                endpointName = endpoint.name();

                // A non-blank client name replaces the endpoint name for this client, while the
                // map stays keyed by the declared name.
                if (endpoint.clientName() == null || endpoint.clientName().trim().isEmpty()) {
                    endPointMap.put(endpoint.name(), endpoint.name());
                } else {
                    endpointName = endpoint.clientName();
                    endPointMap.put(endpoint.name(), endpoint.clientName());
                }

                serviceInvoker.addEndpoint(endpointName, endpoint.type());
                // A client name makes the endpoint a queue even when its type is exchange.
                if (PHEndpointType.QUEUE.equals(endpoint.type()) || 
                        (endpoint.clientName() != null && !endpoint.clientName().trim().isEmpty())) {
                    // Methods are routed to the queue as declared, with its version suffix.
                    endpointName = declareQueue(majorVersion, endpointName).getName();
                    // Overwrites the earlier map entry so that methods resolve to the
                    // version-suffixed queue name.
                    endPointMap.put(endpoint.name(), endpointName);
                    serviceInvoker.addQueueTemplate(endpointName, endpoint.timeout());
                } else {
                    // In this branch the client name is blank, so the map keeps the endpoint name
                    // for the exchange.
                    declareExchange(endpointName);
                    serviceInvoker.addExchangeTemplate(endpointName, endpoint.timeout());
                }
            }
        }
        
        // configuring the service invoker endpoints and methods
        String defaultEndpointName = candidateInterfaceClass.getSimpleName().toLowerCase();
        String methodEndpointName;
        String methodEndpointKey;
        PHServiceMethod methodAnn;

        // getMethods also returns public methods inherited from superinterfaces.
        for (Method method : candidateInterfaceClass.getMethods()) {
            methodAnn = method.getAnnotation(PHServiceMethod.class);
            if (methodAnn == null) {
                methodEndpointName = defaultEndpointName;
                methodEndpointKey = method.getName();
            } else {
                // A blank annotation value falls back to the default, e.g. @PHServiceMethod(name =
                // "place") on placeOrder with no endPointName gives key place on the default
                // endpoint.
                methodEndpointName = methodAnn.endPointName().trim().isEmpty() ? defaultEndpointName : methodAnn.endPointName();
                methodEndpointKey = methodAnn.name().trim().isEmpty() ? method.getName() : methodAnn.name();
            }
            
            // Methods are registered by the real queue or exchange name looked up in the map, not
            // by the logical endpoint name.
            serviceInvoker.addMethod(endPointMap.get(methodEndpointName), methodEndpointKey);
        }

        // The invoker reaches the bean only after all its endpoints and methods are registered.
        candidateService.setServiceInvoker(serviceInvoker);
    }
    
    private void createService(EvdanorService candidateService,
                               Class<?> candidateInterfaceClass) throws Exception {
        PHService serviceAnnon = candidateInterfaceClass.getAnnotation(PHService.class);
        Integer majorVersion = serviceAnnon.major();
        
        PHEndpoints endpoints = candidateInterfaceClass.getAnnotation(PHEndpoints.class);
        
        // Without declared endpoints the service listens on one synchronous queue named after the
        // lowercased interface name.
        if (endpoints == null || endpoints.endpoints() == null
                || endpoints.endpoints().length == 0) {
            String queueName = candidateInterfaceClass.getSimpleName().toLowerCase();

            createServiceListener(queueName, PHEndpointType.QUEUE, candidateService, majorVersion, true);
        } else {
            for (PHEndpoint endpoint : endpoints.endpoints()) {
                // One listener container is created per declared endpoint.
                createServiceListener(endpoint.name(), endpoint.type(), candidateService, majorVersion, endpoint.synchronous());
            }
        }

    }

    /**
     * Collects the queues for one endpoint, declares them, binds them when the endpoint is an
     * exchange, and starts a container whose ServiceListener carries the licence requirements of
     * the interface methods.
     */
    private void createServiceListener(String endpointName, PHEndpointType type,
            EvdanorService evdanorService, Integer majorVersion, boolean sync) throws Exception {
        Map<String, Queue> queues = new HashMap<>();
        if (PHEndpointType.QUEUE.equals(type)) {
            // Values are placeholders until the queues are declared below.
            queues.put(endpointName, null);
            // The registered name gets its suffix by the same rule as declareQueue, e.g. billing
            // at major 3 is registered as billing3.
            ServiceRegister.getInstance().addQueueName(majorVersion > 1 ? endpointName + majorVersion : endpointName, sync);
        } else {
            PHRoutingKeyResolver routingKeyResolver = null;
            // When several resolvers share the exchange name, the last one in the list is used.
            for (PHRoutingKeyResolver phRoutingKeyResolver : routingKeyResolvers) {
                if (phRoutingKeyResolver.exchangeName().equals(endpointName)) {
                    routingKeyResolver = phRoutingKeyResolver;
                }
            }

            if (routingKeyResolver == null) {
                throw new IllegalStateException("No routing key provider found for exchange "
                                                        + endpointName);
            }
            
            // Exchange endpoints are registered under the unsuffixed exchange name together with
            // their routing keys.
            ServiceRegister.getInstance().addQueueName(endpointName, sync, new HashSet<>(routingKeyResolver.getRoutingKeys()));
            
            // Each routing key also names a queue of its own.
            for (String queueName : routingKeyResolver.getRoutingKeys()) {
                queues.put(queueName, null);
            }
        }
        
        Set<String> queueNames = queues.keySet();
        // Replacing the value of an existing key does not change the map's structure, so the key
        // set can be iterated while doing it.
        queueNames.stream().forEach((queueName) -> {
            Queue queue = declareQueue(majorVersion, queueName);
            queues.put(queueName, queue);
        });
        
        if (PHEndpointType.EXCHANGE == type) {
            DirectExchange exchange = declareExchange(endpointName);
            // The binding key is the unsuffixed routing key while the queue name carries the
            // suffix, e.g. key eu at major 2 binds queue eu2 with key eu.
            queues.entrySet().stream().forEach(entry -> admin.declareBinding(BindingBuilder.bind(entry.getValue()).to(exchange).with(entry.getKey())));
        }
        
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(
                                                                             connectionFactory);
        // The container consumes the declared queues, whose names carry the version suffix above
        // major version 1.
        container.addQueueNames(queues.values().stream().map(Queue::getName).toArray(String[]::new));
        container.setConcurrentConsumers(consumerCount);
        container.setMaxConcurrentConsumers(consumerCount * 2);
        ServiceListener listener = new ServiceListener(new RabbitTemplate(connectionFactory),
                                                       evdanorService,
                                                       exceptionManager,
                                                       requestMonitor,
                                                       evdanorCallContext,
                                                       currentLicenceConsumptionProviders,
                                                       licenceChecker,
                                                       aliveProviders
                                                       );
        // Method keys are resolved the same way as in createClient, so licence checks match the
        // keys that clients send.
        Class<?> interfaceClz= evdanorService.getServiceInterface();
        PHLicenced phLicenced;
        PHServiceMethod methodAnn;
        String methodEndpointKey;
        for (Method method : interfaceClz.getMethods()) {
            phLicenced = method.getAnnotation(PHLicenced.class);
            if (phLicenced != null) {
                methodAnn = method.getAnnotation(PHServiceMethod.class);
                if (methodAnn == null) {
                    methodEndpointKey = method.getName();
                } else {
                    methodEndpointKey = methodAnn.name().trim().isEmpty() ? method.getName() : methodAnn.name();
                }
                System.out.println("setting up licence check for " + methodEndpointKey);
                listener.addEndpointKeyToLicenceRequirements(methodEndpointKey, phLicenced);
            }
        }
        // The listener is attached only after all licence requirements are added, and only then is
        // the container started.
        container.setMessageListener(listener);
        container.start();
        containers.add(container);
    }

    @PreDestroy
    public void stopContainers() {
        // Stops every container that init started, including the data-source check container.
        containers.forEach(SimpleMessageListenerContainer::stop);
    }

    private Queue declareQueue(Integer majorVersion, String queueName) {
        // Versions of 1 or less keep the plain name, e.g. orders at major 1 stays orders and at
        // major 2 becomes orders2; the queue is declared durable.
        String versionQueueName = majorVersion > 1 ? queueName + majorVersion : queueName;
        Queue queue = new Queue(versionQueueName, true);
        admin.declareQueue(queue);
        return queue;
    }

    private DirectExchange declareExchange(String exchangeName) {
        // Durable and not auto-deleted, so the exchange persists when no queues are bound.
        DirectExchange exchange = new DirectExchange(exchangeName, true, false);
        admin.declareExchange(exchange);
        return exchange;
    }
    
    @Override
    public boolean isAlive() {
        return true;
    }

    @Override
    public Map<String, String> isAlive(boolean requestStats) {
        // When requestStats is false the result is an empty map.
        Map<String, String> runtimeProperties = new HashMap<>();
        if (requestStats) {
            Runtime runtime = Runtime.getRuntime();
            runtimeProperties.put("maxMemory", Long.toString(runtime.maxMemory()));
            runtimeProperties.put("totalMemory", Long.toString(runtime.totalMemory()));
            runtimeProperties.put("freeMemory", Long.toString(runtime.freeMemory()));
        }
        return runtimeProperties;
    }
    
    @Override
    public Map<String, Set<String>> getQueueNames() {
        return ServiceRegister.getInstance().getQueueNames();
    }
    
    @Override
    public void shutdown() {
        Runtime.getRuntime().exit(0);
    }

    @Override
    public int getProcessID() {
        // Takes the text before @ in the runtime name, e.g. 12345@host gives 12345; a name without
        // a numeric part there makes parseInt throw.
        return Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
    }

    @Override
    public void setRequestLogging(Boolean requestLoggingOn) {
        // The flag is static, so it changes request logging for every RequestMonitor user in the
        // JVM.
        RequestMonitor.logRequests = requestLoggingOn;
    }

    @Override
    public void setLogLevel(String loggerName, String level) {
        // The cast assumes Logback is the SLF4J backend; Logback's toLevel falls back to DEBUG for
        // names it does not recognise.
        Logger logger = (Logger) LoggerFactory.getLogger(loggerName);
        if (logger != null) {
            logger.setLevel(Level.toLevel(level));
        }
    }

    @Override
    public Map<String, String> getLogLevels() {
        // Only loggers with an explicitly set level are listed; inherited levels are left out, and
        // the TreeMap sorts the loggers by name.
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        Map<String, String> loggersMap = new TreeMap<>();
        for (Logger logger : lc.getLoggerList()) {
            if (logger.getLevel() != null) {
                loggersMap.put(logger.getName(), logger.getLevel().toString());
            }
        }
        return loggersMap;
    }

    @Override
    public Map<String, Set<String>> getSyncQueueNames() {
        return ServiceRegister.getInstance().getSyncQueueNames();
    }
}
