/*
 * Annotation processor that turns service interfaces into generated Java sources during
 * compilation. Each interface annotated @PHService gets a client in the matching ".client"
 * package. The client is either a Spring client that implements the interface and forwards every
 * method to a PHServiceInvoker, plus an Ignite cache-configuration class when methods carry
 * @PHCacheable, or a client whose methods wrap the same calls in Try results. Separately, each
 * root interface with @PHSecured and without @PHDisableRESTGeneration gets one request bean per
 * @PHServiceMethod method and a Spring REST controller that unpacks those beans and calls the
 * autowired service under @Secured rules. Both client writers first build per-interface endpoint
 * maps (synchronous flag, type, timeout), which writeCall and writeTryCall then read for every
 * method through isSync.
 */
package com.evdanor.service.annotation.processor;

import com.evdanor.service.annotation.PHClientType;
import com.evdanor.service.annotation.PHDisableRESTGeneration;
import com.evdanor.service.annotation.PHDisableRequestMonitor;
import com.evdanor.service.annotation.PHEndpoint;
import com.evdanor.service.annotation.PHEndpointType;
import com.evdanor.service.annotation.PHEndpoints;
import com.evdanor.service.annotation.PHRoutingKey;
import com.evdanor.service.annotation.PHSecured;
import com.evdanor.service.annotation.PHService;
import com.evdanor.service.annotation.PHServiceMethod;
import com.evdanor.service.annotation.cache.PHCacheable;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic.Kind;
import javax.tools.JavaFileObject;

@SupportedAnnotationTypes("com.evdanor.service.annotation.PHService")
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class PHServiceAnnotationProcessor extends AbstractProcessor {

    private static final int DEFAULT_TIMEOUT = 60000;
    /**
     * Maps primitive type names to wrapper class names for convertPrimitive, because the Try
     * client's Try<...> needs a reference type: a method returning "int" becomes Try<Integer>.
     * Keys match exactly, so "int[]" is not found and stays as is.
     */
    private static final Map<String, String> PRIMITIVE_MAP;
    static {
        PRIMITIVE_MAP = new HashMap<String, String>();
        PRIMITIVE_MAP.put("byte", "Byte");
        PRIMITIVE_MAP.put("short", "Short");
        PRIMITIVE_MAP.put("int", "Integer");
        PRIMITIVE_MAP.put("long", "Long");
        PRIMITIVE_MAP.put("float", "Float");
        PRIMITIVE_MAP.put("double", "Double");
        PRIMITIVE_MAP.put("char", "Character");
        PRIMITIVE_MAP.put("boolean", "Boolean");
    }
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        for (Element e : roundEnv.getElementsAnnotatedWith(PHService.class)) {
            TypeElement clazz = (TypeElement)e;
            String className = clazz.getSimpleName().toString();

            // Classes, enums and other kinds are warned about and skipped; only interfaces get a
            // client.
            if (e.getKind() != ElementKind.INTERFACE) {
                processingEnv.getMessager().printMessage(Kind.WARNING, "Not a class", e);
                continue;
            }
            try {
                //resolve package name
                String packageName = processingEnv.getElementUtils().getPackageOf(clazz).getQualifiedName().toString();
                // These naming checks report errors and skip the interface, since the replacements
                // below need both names.
                if (!className.contains("Service")) {
                    processingEnv.getMessager().printMessage(Kind.ERROR,
                            "Service class must be named xxxxService");
                    continue;
                }

                // contains matches any substring, so "com.x.services" also passes, and the
                // lastIndexOf below then finds ".service" inside it.
                if (!packageName.contains(".service")) {
                    processingEnv.getMessager().printMessage(Kind.ERROR,
                            "Service class must be in a package named xx.xxx.service");
                    continue;
                }

                //Replace Service with Client
                StringBuilder nameSb = new StringBuilder(className);
                // lastIndexOf finds the final occurrence, and everything from there to the end is
                // replaced. So "OrderService" gives "OrderClient", and "OrderServiceApi" also
                // gives "OrderClient". The check above guarantees lastInd is not -1.
                int lastInd = nameSb.lastIndexOf("Service");
                final String clientClassName = nameSb.replace(lastInd, className.length(), "Client").toString();

                //Replace service with client in namespace
                StringBuilder pkgSb = new StringBuilder(packageName);
                // Everything from the last ".service" on is cut, e.g. "com.x.service.api" gives
                // "com.x.client".
                lastInd = pkgSb.lastIndexOf(".service");
                final String clientPackageName = pkgSb.replace(lastInd, packageName.length(), ".client").toString();

                // The @PHService type decides which kind of client is written; any type other than
                // OLD_STYLE falls to the Try client.
                PHService pHService = clazz.getAnnotation(PHService.class);
                if(pHService.type() == PHClientType.OLD_STYLE) {
                    writeClientClass(clientPackageName, className, clientClassName, clazz);
                    // The cache-configuration class is named after the client, e.g.
                    // "OrderClientCacheConfig", and is only written when at least one enclosed
                    // element carries @PHCacheable.
                    if (hasCustomCacheConfig(clazz)) {
                        writeClientCacheConfig(clientPackageName, className, clientClassName + "CacheConfig", clazz);
                    }
                } else {
                	// The Try client gets the fully qualified interface name because it does not
                	// import the interface; it loads it by name in getServiceInterface. Its own
                	// name is "Try" plus the service's simple name, e.g. "TryOrderService", placed
                	// in the client package.
                	final String serviceInterfaceName = clazz.getQualifiedName().toString();
                	final String tryClientClassName = "Try"+className;
                	writeTryClientClass(clientPackageName, serviceInterfaceName, tryClientClassName, clazz);
                }

            } catch (IOException x) {
                // The exception text is reported as an error, which fails compilation; the loop
                // still goes on to the next interface.
                processingEnv.getMessager().printMessage(Kind.ERROR, x.toString());
            }
        }
        // Second pass, for REST controllers. It looks at every root element, not just @PHService
        // ones, so an interface can get a controller without a client and a client without a
        // controller.
        for (Element e : roundEnv.getRootElements()) {
        	// An element needs a type-level @PHSecured; @PHDisableRESTGeneration opts an interface
        	// out.
        	if(e.getAnnotation(PHSecured.class) == null || e.getAnnotation(PHDisableRESTGeneration.class) != null)
        		continue;
            TypeElement clazz = (TypeElement)e;
            String className = clazz.getSimpleName().toString();

            if (e.getKind() != ElementKind.INTERFACE) {
                processingEnv.getMessager().printMessage(Kind.WARNING, "Not a class", e);
                continue;
            }
            // classPHSecured is non-null here because of the filter above. The class prefix feeds
            // every @Secured value written below: it is the interface's simple name unless the
            // type-level @PHSecured sets a non-empty prefix.
            final PHSecured classPHSecured = e.getAnnotation(PHSecured.class);
            String classPrefix = className;
            if(classPHSecured != null) {
            	if(!("".equals(classPHSecured.prefix())))
        			classPrefix = classPHSecured.prefix();
            }
            try {
                //resolve package name
                String packageName = processingEnv.getElementUtils().getPackageOf(clazz).getQualifiedName().toString();
                // Unlike the client pass, these naming checks only report errors and do not skip
                // the interface, since no controller name is cut out of them. Here the package
                // check looks for "service" anywhere in the name.
                if (!className.contains("Service")) {
                    processingEnv.getMessager().printMessage(Kind.ERROR,
                            "Service class must be named xxxxService");
                }
                if (!packageName.contains("service")) {
                    processingEnv.getMessager().printMessage(Kind.ERROR,
                            "Service class must be in a package named xx.xxx.service");
                }


                // Maps a request key such as "Find1" to the capitalized field suffixes of that
                // bean's getters, in parameter order, so the controller can call request.getX()
                // for each argument.
                Map<String, List<String>> methodParamNames = new HashMap<String, List<String>>();
                // The controller package ignores the interface's package. It is a fixed prefix
                // plus the lowercased simple name, e.g. OrderService ends in "orderservice", and
                // request beans go in its ".request" subpackage.
                packageName = "com.restprohire."+className.toLowerCase();
                // className now names the controller, e.g. "OrderServiceController"; from here on
                // the interface's own simple name is read from clazz.
                className = className+"Controller";
                String qualifiedClassName = packageName+"."+className;
                // Counts @PHServiceMethod methods per simple name so overloads get distinct
                // request classes: the first find gets 1, a second find gets 2.
                Map<String, Integer> methodNameCounts = new HashMap<String, Integer>();
                // The number each method's request class got, for the controller pass.
                Map<Element, Integer> requestNumbers = new HashMap<Element, Integer>();
                // Every generated request class, collected so the controller can import each one.
                List<String> fullyQualifiedGenRequests = new ArrayList<String>();
                for(Element eClazz: clazz.getEnclosedElements()) {
                	if(eClazz.getKind() == ElementKind.METHOD) {
                		boolean isServiceMethod = false;
                		// Compares the annotation type's qualified name as text; among all
                		// annotations on the method, only this one marks it as a service method.
                		for(AnnotationMirror ann:  eClazz.getAnnotationMirrors()) {
                            if(ann.getAnnotationType().toString().equals("com.evdanor.service.annotation.PHServiceMethod")) {
                            	isServiceMethod = true;
                            }
                        }
                		// Only @PHServiceMethod methods get a request bean; the controller pass
                		// reads these names back from `requestNumbers`.
                		if(isServiceMethod) {
                    		ExecutableElement exec = (ExecutableElement)eClazz;
	                    	// Increments an existing count or starts it at 1, so numbering follows
	                    	// declaration order within the interface.
	                    	if(methodNameCounts.containsKey(eClazz.getSimpleName().toString())) {
	                    		Integer count = methodNameCounts.get(eClazz.getSimpleName().toString());
	                    		methodNameCounts.put(eClazz.getSimpleName().toString(), ++count);
	                    	} else {
	                    		methodNameCounts.put(eClazz.getSimpleName().toString(), 1);
	                    	}
	                    	// Keyed by the method element itself, so the controller pass can find
	                    	// the exact number even among overloads.
	                    	requestNumbers.put(eClazz, methodNameCounts.get(eClazz.getSimpleName().toString()));
	                    	// Uppercases the first letter only, e.g. "findAll" becomes "FindAll".
	                    	// With the count this gives class names like "FindAll1Request".
	                    	String processedMethodName = eClazz.getSimpleName().toString().substring(0, 1).toUpperCase()+eClazz.getSimpleName().toString().substring(1);
	                    	final String requestPackageName = packageName+".request";
	    				    // The request class's qualified name is the controller package plus
	    				    // ".request." plus capitalized name, count and "Request", e.g. the
	    				    // second find of OrderService gives
	    				    // "orderservice.request.Find2Request" under the fixed prefix.
	    				    JavaFileObject fRequest = processingEnv.getFiler().createSourceFile(requestPackageName +"."+ processedMethodName + methodNameCounts.get(eClazz.getSimpleName().toString())+"Request");
	    				    processingEnv.getMessager().printMessage(Kind.NOTE, "Creating " + fRequest.toUri());
	    				    try (Writer wMethod = fRequest.openWriter()) {
	    				    	try (PrintWriter pwMethod = new PrintWriter(wMethod)) {
					    			try {
					    				// Recorded before any content is written, so the
					    				// controller imports this class whatever happens while the
					    				// body is written.
					    				fullyQualifiedGenRequests.add(requestPackageName+"."+processedMethodName + methodNameCounts.get(eClazz.getSimpleName().toString())+"Request");
					    				//Imports
					            		pwMethod.print("package ");
					            		pwMethod.print(requestPackageName);
					            		pwMethod.print(";");
					            		pwMethod.println();
					            		pwMethod.println("import java.io.Serializable;");
					            		
					            		pwMethod.println();
					
					            		pwMethod.print("public class ");
					            		pwMethod.print(processedMethodName);
					            		pwMethod.print(methodNameCounts.get(eClazz.getSimpleName().toString()));
					            		pwMethod.print("Request");
					    			    pwMethod.print(" implements Serializable");
					    			    pwMethod.print(" {");
					    			    pwMethod.println();
					    			    
					    			    pwMethod.println("private static final long serialVersionUID = 1L;");
					    			    pwMethod.println();
					
					    			    // A fresh, empty list per request class; a method without
					    			    // parameters keeps it empty, and its bean has no fields.
					    			    methodParamNames.put(processedMethodName + methodNameCounts.get(eClazz.getSimpleName().toString()), new ArrayList<String>());
					    			    
					    			    for(int i=0; i<exec.getParameters().size(); i++) {
					    			    	VariableElement param = exec.getParameters().get(i);
					    			    	// The parameter's 1-based position is appended to its
					    			    	// name, so parameters (id, name) become fields id1 and
					    			    	// name2, with getters getId1 and getName2.
					    			    	String paramName = param.getSimpleName().toString() + (i+1);
					    					// Only the first character is uppercased. This suffix
					    					// is what methodParamNames stores and what the
					    					// controller's request.get... calls use.
					    					String methodParamName = paramName.substring(0,  1).toUpperCase()+paramName.substring(1);
					    			    	methodParamNames.get(processedMethodName + methodNameCounts.get(eClazz.getSimpleName().toString())).add(methodParamName);
					    			    	pwMethod.print("private ");
					    					// Field, getter and setter types are the parameter
					    					// type's source text, fully qualified, e.g.
					    					// java.util.List<java.lang.String>, so the bean needs
					    					// no imports beyond Serializable.
					    					pwMethod.print(param.asType().toString());
					    					pwMethod.print(" ");
					    					pwMethod.print(paramName);
					    					pwMethod.print(";");
					    			    	pwMethod.println();
					    					
					    					
					    					//getter
					    					pwMethod.print("public ");
					    					pwMethod.print(param.asType().toString());
					    					pwMethod.print(" ");
					    					pwMethod.print("get");
					    					pwMethod.print(methodParamName);
					    					pwMethod.print("() {");
					    					pwMethod.println();
					    					
					    					pwMethod.print("return ");
					    					pwMethod.print(paramName);
					    					pwMethod.print(";");
					    					pwMethod.println();
					    					pwMethod.println("}");
					    					pwMethod.println();
					    					
					    					//setter
					    					pwMethod.print("public void ");
					    					pwMethod.print("set");
					    					pwMethod.print(methodParamName);
					    					pwMethod.print("(");
					    					pwMethod.print(param.asType().toString());
					    					pwMethod.print(" ");
					    					pwMethod.print(paramName);
					    					pwMethod.print(") {");
					    					pwMethod.println();
					    					
					    					pwMethod.print("this.");
					    					pwMethod.print(paramName);
					    					pwMethod.print(" = ");
					    					pwMethod.print(paramName);
					    					pwMethod.print(";");
					    					pwMethod.println();
					    					pwMethod.println("}");
					    					pwMethod.println();
					    			    }
					            		
					            		pwMethod.println("}");
					    			} catch(Exception e1) {
					    				pwMethod.print(e1.getMessage());
					    			}
					    			
					    			
					    			pwMethod.flush();
	    				    	}
	    				    }
                		}
                	}
                }
                // The controller is created only after all request classes, so the import list in
                // fullyQualifiedGenRequests is complete.
                JavaFileObject f = processingEnv.getFiler().createSourceFile(qualifiedClassName);
    		    processingEnv.getMessager().printMessage(Kind.NOTE, "Creating " + f.toUri());
    		    try (Writer w = f.openWriter()) {
    		    	try (PrintWriter pw = new PrintWriter(w)) {

    	        		pw.print("package ");
    	        		pw.print(packageName);
    	        		pw.println(";");
    	        		
    	
    	        		pw.println();
    	
    	        		pw.println("import org.springframework.web.bind.annotation.RestController;");
    	        		pw.println("import org.springframework.web.bind.annotation.RequestMapping;");
    	        		pw.println("import org.springframework.web.bind.annotation.RequestMethod;");
    	        		pw.println("import org.springframework.web.bind.annotation.ResponseBody;");
    	        		pw.println("import org.springframework.web.bind.annotation.RequestBody;");
    	        		pw.println("import org.springframework.beans.factory.annotation.Autowired;");
    	        		pw.println("import org.springframework.security.access.annotation.Secured;");
    	        		pw.println("import org.springframework.security.access.prepost.PreAuthorize;");
    	        		pw.println("import org.springframework.security.access.prepost.PostAuthorize;");
    	        		// Imports the service interface for the autowired field and every
    	        		// generated request bean; the endpoint signatures below still name request
    	        		// classes fully qualified.
    	        		pw.println("import " + clazz.getQualifiedName() + ";");
    	        		for(String fullyQualifiedGenRequest: fullyQualifiedGenRequests)
    	        			pw.println("import "+fullyQualifiedGenRequest+";");
    	        		
    	        		pw.println();
    	        		pw.println();
    	        		
    	        			pw.println("@RestController");
    	        			// The class-level mapping is "/" plus the lowercased interface name
    	        			// plus "/", e.g. "/orderservice/"; each endpoint's method path sits
    	        			// under it.
    	        			pw.println("@RequestMapping(value = \"/"+clazz.getSimpleName().toString().toLowerCase()+"/\")");
    	        			pw.print("public class ");
    		        		pw.print(className);
    		        		pw.print(" {");
    		        		pw.println();
    		        		
    		        		// The autowired field is the interface's simple name with a lowercase
    		        		// first letter, e.g. orderService; every endpoint delegates to it.
    		        		final String serviceVarName = clazz.getSimpleName().toString().substring(0, 1).toLowerCase()+clazz.getSimpleName().toString().substring(1);
    		        		pw.println("@Autowired");
    		        		pw.print("private ");
    		        		pw.print(clazz.getSimpleName().toString());
    		        		pw.print(" ");
    		        		pw.print(serviceVarName);
    		        		pw.print(";");
    		        		
    		        		
    		        		// Second walk over the same enclosed elements, in the same order,
    		        		// writing one POST endpoint per qualifying method.
    		        		for(Element eClazz: clazz.getEnclosedElements()) {
    		                	if(eClazz.getKind() != ElementKind.METHOD)
    		                		continue;
    		                	ExecutableElement exec = (ExecutableElement)eClazz;
    		                	// The method path joins the name with the method's own overload
    		                	// count, e.g. "find1".
    		                	final String methodPath = eClazz.getSimpleName().toString()+requestNumbers.get(eClazz);
    		                	final String processedMethodName = eClazz.getSimpleName().toString().substring(0, 1).toUpperCase()+eClazz.getSimpleName().toString().substring(1);
    	                    	// Rebuilds the request class name exactly as the first walk did,
    	                    	// from the capitalized name and requestNumbers. Both walks must
    	                    	// stay in step, or the signature names a class that was never
    	                    	// generated.
    	                    	final String fullyQualifiedRequestClassName = packageName + ".request." + processedMethodName + requestNumbers.get(eClazz) + "Request";
    		                	pw.println();
    		                	// Only a method-level @PHSecured turns a method into an endpoint;
    		                	// the type-level one only supplies the default prefix.
    		                	final PHSecured phSecured = eClazz.getAnnotation(PHSecured.class);
    		                	
    		                	// Methods without method-level @PHSecured or without a request bean
    		                	// get no endpoint; only the blank line above is written.
    		                	if(phSecured == null || !requestNumbers.containsKey(eClazz))
    		                		continue;
    	                    	
    	                    	pw.print("@Secured(value = {");
    	                    	// A non-empty method-level prefix overrides the class prefix for
    	                    	// this method's authorities.
    	                    	String prefix = classPrefix;
    	                    	if(phSecured.prefix() != null && !(phSecured.prefix().equals(""))) {
    	                    		prefix = phSecured.prefix();
    	                    	}
    	                        
    	                    	// The authorities are the prefix, the prefix joined to the method
    	                    	// name by an underscore, then each extra privilege. For example,
    	                    	// class OrderService, method find and privileges {"ADMIN"} give
    	                    	// @Secured(value = {"OrderService", "OrderService_find",
    	                    	// "ADMIN"}).
    	                    	String methodPrivilege = "\""+prefix+"_"+eClazz.getSimpleName().toString()+"\"";
    	                    	pw.print("\""+prefix+"\", "+methodPrivilege);
    	                        
    	                    	if(phSecured.privileges() != null)
    	                    		for(String privilege : phSecured.privileges()) {
    	                    			pw.print(", \""+privilege+"\"");
    	                        	}
    	                    	
    	                    	pw.println("})");
    		                    // @PreAuthorize and @PostAuthorize on the interface method are
    		                    // copied to the endpoint, matched by annotation type name. Each
    		                    // explicitly set element value becomes its own annotation line,
    		                    // with the value placed in quotes as given.
    		                    for(AnnotationMirror ann:  eClazz.getAnnotationMirrors()) {
    		                        if(ann.getAnnotationType().toString().equals("org.springframework.security.access.prepost.PreAuthorize")) {
    		                            for(AnnotationValue annotationValue : ann.getElementValues().values()) {
    		                            	pw.println("@PreAuthorize(value = \""+annotationValue.getValue()+"\")");
    		                            }
    		                        }
    		                        if(ann.getAnnotationType().toString().equals("org.springframework.security.access.prepost.PostAuthorize")) {
    		                            for(AnnotationValue annotationValue : ann.getElementValues().values()) {
    		                            	pw.println("@PostAuthorize(value = \""+annotationValue.getValue()+"\")");
    		                            }
    		                        }
    		                    }
    	                    	// Every endpoint is a POST at the name plus its number, e.g.
    	                    	// "find1", relative to the class mapping.
    	                    	pw.println("@RequestMapping(value = \""+methodPath+"\", method = RequestMethod.POST)");
    	                    	pw.print("public ");
    	                    	
    	                    	// Non-void results get @ResponseBody and the return type's full
    	                    	// source text; the endpoint method is named after its method path.
    	                    	final TypeMirror returnType = exec.getReturnType();
    	                    	if(!returnType.getKind().equals(TypeKind.VOID))
    	                    		pw.print("@ResponseBody " + exec.getReturnType().toString()+" ");
    	                    	else
    	                    		pw.print("void ");
    	                    	pw.print(methodPath);
    	                    	// A single request-body parameter carries all arguments. The
    	                    	// interface's declared exceptions are repeated in a
    	                    	// comma-separated throws clause, so the delegating call compiles.
    	                    	pw.print(" (@RequestBody "+fullyQualifiedRequestClassName+" request");
    	                		if(exec.getThrownTypes().isEmpty()) {
    	                			pw.print(") {");
    	                		} else {
    	                			pw.print(") throws ");
    	                			for(int i=0; i<exec.getThrownTypes().size(); i++) {
    	                				if(i != 0) {
    	                					pw.print(", ");
    	                				}
    	                				pw.print(exec.getThrownTypes().get(i).toString());
    	                			}
    	                			pw.print(" {");
    	                		}
    	                		pw.println("");
    	                		// The generated body calls the service with each bean getter in
    	                		// parameter order, returning the result unless the method is void.
    	                		pw.println("try {");
    	                		if(!returnType.getKind().equals(TypeKind.VOID))
    	                			pw.print("return ");
    	                		pw.print(serviceVarName);
    	                		pw.print(".");
    	                		pw.print(eClazz.getSimpleName());
    	                		pw.print("(");
    		            		
    		            		for(int i=0; i<exec.getParameters().size(); i++) {
    		            			if(i != 0) {
    		            				pw.print(", ");
    		            			}
    		            			pw.print("request.get");
    		            			// Looks up getter suffixes by the same name-plus-number key
    		            			// used when the bean was written; index i matches parameter i.
    		            			pw.print(methodParamNames.get(processedMethodName + requestNumbers.get(eClazz)).get(i));
    		            			pw.print("()");
    		            		}
    		            		pw.print(")");
    		            		pw.print(";");
    		            		// Runtime exceptions from the service are replaced by an
    		            		// IllegalStateException with a fixed message; checked exceptions
    		            		// pass through the throws clause.
    		            		pw.println("} catch(RuntimeException e) {");
    		            		pw.println("throw new IllegalStateException(\"An error occured whilst trying to process the request\");");
    		            		pw.println("}");
    		                	pw.println("}");
    		        		}
    	                	pw.println("}");
    			    		pw.flush();
    		        	}
    		        }
            } catch (IOException x) {
                processingEnv.getMessager().printMessage(Kind.ERROR, x.toString());
            }
        }
        // Returning true claims @PHService, so later processors in the same compilation are not
        // asked to handle it.
        return true;
    }

    private boolean hasCustomCacheConfig(TypeElement clazz) {
        return clazz.getEnclosedElements().stream().anyMatch(elem -> elem.getAnnotation(PHCacheable.class) != null);
    }

    private void writeClientCacheConfig(String packageName, String serviceInterfaceName, String cacheConfigClassName, TypeElement clazz) throws IOException {
        String qualifiedClassName = packageName + "." + cacheConfigClassName;
        JavaFileObject f = processingEnv.getFiler().createSourceFile(qualifiedClassName);
        processingEnv.getMessager().printMessage(Kind.NOTE, "Creating " + f.toUri());
        try (Writer w = f.openWriter()) {
            try (PrintWriter pw = new PrintWriter(w)) {
                pw.print("package ");
                pw.print(packageName);
                pw.println(";");

                pw.println();
                pw.println("import org.springframework.stereotype.Component;");
                pw.println("import org.springframework.context.annotation.Bean;");
                pw.println("import org.springframework.cache.annotation.Cacheable;");
                pw.println("import org.springframework.context.annotation.Bean;");
                pw.println("import org.apache.ignite.configuration.CacheConfiguration;");
                pw.println("import org.apache.ignite.cache.CacheMode;");
                pw.println("import javax.cache.expiry.Duration;");
                pw.println("import javax.cache.expiry.CreatedExpiryPolicy;");
                pw.println("import java.util.concurrent.TimeUnit;");
                pw.println();

                pw.println("@Component");
                pw.print("public  class ");
                pw.print(cacheConfigClassName);
                pw.print("{");
                pw.println();
                // The same PrintWriter is passed in, so the bean methods land inside the class
                // body before the closing brace printed next.
                clazz.getEnclosedElements().stream().filter(elem -> elem.getAnnotation(PHCacheable.class) != null).forEach(elem -> writeCacheConfig(pw, elem));
                pw.print("}");
            }
        }
    }

    private void writeClientClass(String packageName, String serviceInterfaceName, String className, TypeElement clazz) throws IOException {
        String qualifiedClassName = packageName + "." + className;
        JavaFileObject f = processingEnv.getFiler().createSourceFile(qualifiedClassName);
        processingEnv.getMessager().printMessage(Kind.NOTE, "Creating " + f.toUri());
        try (Writer w = f.openWriter()) {
            try (PrintWriter pw = new PrintWriter(w)) {
                pw.print("package ");
                pw.print(packageName);
                pw.println(";");

                pw.println();
                pw.println("import com.evdanor.service.annotation.PHServiceClient;");
                pw.println("import " + clazz.getQualifiedName() + ";");
                pw.println("import com.evdanor.service.PHServiceInvoker;");
                pw.println("import org.springframework.stereotype.Component;");
                pw.println("import org.springframework.cache.annotation.Cacheable;");
                pw.println();

                pw.println("@Component");
                pw.println("@PHServiceClient");
                pw.print("public class ");
                pw.print(className);
                pw.println(" implements " + serviceInterfaceName + " {");

                pw.println();
                pw.println("private PHServiceInvoker serviceInvoker;");
                pw.println();

                // Three maps keyed by endpoint name and filled together: synchronous flag,
                // endpoint type and timeout. writeCall reads all three for each method's endpoint.
                Map<String,Boolean> endpointMap = new HashMap<>();
                Map<String, PHEndpointType> endpointTypes = new HashMap<>();
                Map<String, Integer> endpointTimeouts = new HashMap<>();

                PHEndpoints endpoints = clazz.getAnnotation(PHEndpoints.class);
                
                // With no endpoints declared, a single default endpoint named after the lowercased
                // simple name is used: synchronous, QUEUE, DEFAULT_TIMEOUT. When endpoints are
                // declared, this default is not added, so a method that names no endpoint resolves
                // only if a declared endpoint has that lowercased name.
                if(endpoints == null || endpoints.endpoints() == null || endpoints.endpoints().length == 0) {
                    String defaultEndpointName = clazz.getSimpleName().toString().toLowerCase();
                    endpointMap.put(defaultEndpointName, true);
                    endpointTypes.put(defaultEndpointName, PHEndpointType.QUEUE);
                    endpointTimeouts.put(defaultEndpointName, DEFAULT_TIMEOUT);
                } else {
	                // A repeated endpoint name keeps the values of its last declaration, since
	                // each put replaces the earlier entry.
	                for(PHEndpoint endpoint: endpoints.endpoints()) {
	                    endpointMap.put(endpoint.name(), endpoint.synchronous());
	                    endpointTypes.put(endpoint.name(), endpoint.type());
	                    endpointTimeouts.put(endpoint.name(), endpoint.timeout());
	                }
                }
                // The same lowercased name is passed on as the fallback endpoint for methods whose
                // @PHServiceMethod names none.
                String defaultQueueName = clazz.getSimpleName().toString().toLowerCase();
                // Every enclosed element is handed over; writeCall ignores anything that is not a
                // method.
                clazz.getEnclosedElements().stream().forEach(elem -> writeCall(defaultQueueName, pw, elem, endpointMap, endpointTypes, endpointTimeouts));
                pw.println();

                //set dependencies
                pw.println("\t@Override");
                // The @Override requires the service interface, the generated class's only
                // declared supertype, to declare or inherit setServiceInvoker(PHServiceInvoker).
                pw.println("\tpublic void setServiceInvoker(final PHServiceInvoker serviceInvoker) {");
                pw.println("\t\tthis.serviceInvoker = serviceInvoker;");
                pw.println("\t}");
                pw.println();

                pw.println("}");
                pw.flush();
            }
        }
    }

    private void writeCacheConfig(PrintWriter pw, Element elem) {
        final String cacheName = elem.getAnnotation(PHCacheable.class).cacheName();
        final long expiry = elem.getAnnotation(PHCacheable.class).expiry();
        // Only a positive expiry produces a bean; with zero or less the element adds nothing, and
        // the class can come out empty.
        if(expiry > 0) {
            pw.println("\t@Bean");
            pw.println("\tpublic CacheConfiguration "+cacheName+"CacheConfiguration() {");
            pw.println("\t\tCacheConfiguration cacheConfig = new CacheConfiguration();");
            pw.println("\t\tcacheConfig.setName(\""+cacheName+"\");");
            pw.println("\t\tcacheConfig.setCacheMode(CacheMode.PARTITIONED);");
            pw.println("\t\tcacheConfig.setBackups(1);");
            if(expiry > 0) {
                pw.println("\t\tcacheConfig.setExpiryPolicyFactory(CreatedExpiryPolicy.factoryOf(new Duration(TimeUnit.SECONDS, "+expiry+")));");
            } else {
                pw.println("\t\tcacheConfig.setExpiryPolicyFactory(CreatedExpiryPolicy.factoryOf(Duration.FIVE_MINUTES));");
            }
            pw.println("\t\treturn cacheConfig;");
            pw.println("\t}");
        }
    }

    /**
     * Writes one forwarding method for the old-style client. The signature copies the interface
     * method, with java.lang stripped and every parameter made final. The body resolves the
     * parameter classes at run time, then calls callSync or callAsync with the endpoint key,
     * routing key and parameter classes, plus the timeout for synchronous calls, then the
     * arguments.
     */
    private void writeCall(String defaultEndpointName, PrintWriter pw, Element elem, Map<String,Boolean> endpointsMap, Map<String, PHEndpointType> endpointsType, Map<String, Integer> endpointTimeouts) {
        if (elem.getKind() != ElementKind.METHOD) {
            return;
        }
        ExecutableElement exec = (ExecutableElement)elem;

        pw.println();
        pw.println("\t@Override");
        // With @Cacheable, null results are not cached; the cache name is set only when
        // @PHCacheable gives a non-empty one.
        PHCacheable cacheable = exec.getAnnotation(PHCacheable.class);
        if(cacheable != null) {
            pw.print("\t@Cacheable(unless=\"#result == null\"");
            if(!("".equals(cacheable.cacheName()))) {
                pw.print(", value=\"" + cacheable.cacheName() + "\"");
            }
            pw.println(")");
        }

        pw.print("\tpublic ");
        pw.print(removeLang(exec.getReturnType().toString()));
        pw.print(" ");
        pw.print(elem.getSimpleName());
        pw.print("(");
        StringBuilder sb = new StringBuilder();
        List<String> paramNames = new ArrayList<>();
        List<String> paramClassNames = new ArrayList<>();


        PHServiceMethod phServiceMethod = exec.getAnnotation(PHServiceMethod.class);

        // Held in an AtomicReference because it is set inside the lambda below, where captured
        // locals must be effectively final.
        AtomicReference<String> routingKey = new AtomicReference<>();

        // One pass over the parameters builds the parameter list text, the argument names and the
        // erased class names, all in declaration order.
        IntStream.range(0, exec.getParameters().size()).forEach(i -> {
            VariableElement arg = exec.getParameters().get(i);
            //if several parameters are annotated as routing key, the last one is used
            if(arg.getAnnotation(PHRoutingKey.class) != null) {
                routingKey.set(arg.getSimpleName().toString());
            }

            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("final ");
            sb.append(removeLang(arg.asType().toString()));
            sb.append(" ");
            String argName = arg.getSimpleName().toString();
            String className = arg.asType().toString();
            sb.append(argName);
            paramNames.add(argName);
            // Drops generic arguments for the Class lookup, e.g.
            // "java.util.List<java.lang.String>" becomes "java.util.List"; the full type stays in
            // the signature.
            className = className.split("<")[0];
            paramClassNames.add(className);
        });
        pw.print(sb);
        pw.print(") ");

        // By default the endpoint is the interface's fallback endpoint, and the key sent to the
        // invoker is the method's own name. A non-blank endPointName or name in @PHServiceMethod
        // overrides each one independently.
        String endpointName = defaultEndpointName;
        String endpointKey =  elem.getSimpleName().toString();
        if(phServiceMethod != null) {
            if(phServiceMethod.endPointName() != null && !phServiceMethod.endPointName().trim().isEmpty()) {
                endpointName = phServiceMethod.endPointName();
            }
            if(phServiceMethod.name() != null && !phServiceMethod.name().trim().isEmpty()) {
                endpointKey = phServiceMethod.name();
            }
        }

        String thrownStr = "";
        List<? extends TypeMirror> thrownTypes = exec.getThrownTypes();
        // The endpoint's synchronous flag decides the throws clause, the try/catch wrapper, the
        // invoker method and whether a timeout is passed.
        boolean isSync = isSync(endpointsMap, endpointName, elem);

        //only synchronous calls declare the thrown exceptions
        if(isSync && !thrownTypes.isEmpty()) {
            thrownStr = thrownTypes.stream().map(t -> t.toString()).collect(Collectors.joining(", "));
            pw.print("throws " + thrownStr);
            pw.print(" ");
        }
        pw.println("{");

        int paramSize = paramClassNames.size();
        if(paramSize == 0) {
            // With no parameters the array is null rather than empty, and the invoker receives
            // that null.
            pw.println("\t\tClass[] paramClasses = null;");
        } else {
            pw.println("\t\tClass[] paramClasses = new Class[" + paramSize + "];");
            pw.println("\t\ttry {");
            // One lookup per parameter, using the raw type name taken above; ClassUtils also
            // resolves primitive, array and nested type names.
            IntStream.range(0, paramSize).forEach(i -> pw.println("\t\t\tparamClasses[" + i + "] = org.springframework.util.ClassUtils.forName(\"" + paramClassNames.get(i) + "\", getClass().getClassLoader());"));
            // A parameter class that cannot be resolved at run time becomes an
            // IllegalStateException wrapping the ClassNotFoundException, before any call is made.
            pw.println("\t\t} catch(ClassNotFoundException cnfe) { throw new IllegalStateException(cnfe); }");
        }

        // Only synchronous calls are wrapped in try, matching the catch blocks written after the
        // call.
        if(isSync)
            pw.println("\n\t\ttry {");
        // Void is detected from the type text; other results are cast from whatever the invoker
        // returns to the declared return type.
        if("void".equals(exec.getReturnType().toString())) {
            pw.print("\t\t\t");
        } else {
            pw.print("\t\t\treturn ");
            pw.print("(");
            pw.print(removeLang(exec.getReturnType().toString()));
            pw.print(") ");
        }

        if(isSync) {
            pw.print("serviceInvoker.callSync(");
        } else {
            pw.print("serviceInvoker.callAsync(");
        }
        pw.print("\"");
        pw.print(endpointKey);
        pw.print("\", ");

        // For EXCHANGE endpoints the routing argument is the name of the @PHRoutingKey parameter,
        // written as an identifier. Otherwise it is the literal null, and it is also null when no
        // parameter is annotated, since printing a null String writes "null".
        if(PHEndpointType.EXCHANGE.equals(endpointsType.get(endpointName))) {
            pw.print(routingKey.get());
        } else {
            pw.print("null");
        }

        pw.print(", ");
        pw.print("paramClasses");

        // The timeout is printed as an int literal from the endpoint's map entry; asynchronous
        // calls take no timeout argument.
        if(isSync) {
            pw.print(", ");
            pw.print(endpointTimeouts.get(endpointName));
        }

        //disable request monitor if applicable
        if(exec.getAnnotation(PHDisableRequestMonitor.class) != null) {
            pw.print(", false");
        }

        //write parameters sent to the service call, in declaration order
        paramNames.stream().forEach(paramName -> {
            pw.print(", ");
            pw.print(paramName);
        });

        // For a synchronous find(long id) on the default endpoint this gives
        // serviceInvoker.callSync("find", null, paramClasses, 60000, id); a
        // @PHDisableRequestMonitor method gets false before id.
        pw.println(");");

        //write exception catch handling
        if(isSync) {
            // Each declared exception gets its own catch that rethrows it unchanged, named e1, e2
            // and so on in declaration order. These must come before the Throwable catch, since
            // Java rejects a catch for a subtype after one for its supertype.
            int counter = 1;
            for(TypeMirror typeMirror: exec.getThrownTypes()) {
                pw.println("\t\t} catch("+typeMirror+" e"+counter+"){");
                pw.println("\t\t\tthrow e"+counter+";");
                counter++;
            }

            // Anything else is rethrown as is when it is a EvdanorException and wrapped in
            // IllegalStateException otherwise.
            pw.println("\t\t} catch(Throwable e){");
            pw.println("\t\t\tif(e instanceof com.evdanor.service.exception.EvdanorException) {");
            pw.println("\t\t\tcom.evdanor.service.exception.EvdanorException pe = (com.evdanor.service.exception.EvdanorException) e;");
            pw.println("\t\t\t\tthrow pe;");
            pw.println("\t\t\t} else {");
            pw.println("\t\t\tthrow new IllegalStateException(e);");

            pw.println("\t\t\t}");
            pw.println("\t\t}");
        }

        pw.println("\t}");
    }

    /**
     * Writes the client class whose methods return Try results.
     */
    private void writeTryClientClass(String packageName, String serviceInterfaceName, String className, TypeElement clazz) throws IOException {
        // Writes the Try-style client, a @Component marked @PHServiceClient implementing
        // EvdanorService. It has one Try-returning method per interface method, the invoker
        // setter, and getServiceInterface, which loads the interface by its qualified name at run
        // time.
        final JavaFileObject f = processingEnv.getFiler().createSourceFile(packageName +"."+ className);

        processingEnv.getMessager().printMessage(Kind.NOTE, "Creating " + f.toUri());
        try (Writer w = f.openWriter()) {
            try (PrintWriter pw = new PrintWriter(w)) {
                pw.print("package ");
                pw.print(packageName);
                pw.println(";");

                pw.println();
                pw.println("import com.evdanor.service.annotation.PHServiceClient;");
                pw.println("import com.evdanor.service.exception.EvdanorException;");
                pw.println("import com.evdanor.service.PHServiceInvoker;");
                pw.println("import com.evdanor.service.EvdanorService;");
                pw.println("import org.springframework.stereotype.Component;");
                pw.println("import javaslang.control.Try;");

                pw.println();

                pw.println("@Component");
                pw.println("@PHServiceClient");
                pw.print("public class ");
                pw.print(className);
                // The Try client implements EvdanorService rather than the service interface,
                // since its return types differ.
                pw.println(" implements EvdanorService");

                pw.println("{");

                pw.println();
                pw.println("private PHServiceInvoker serviceInvoker;");
                pw.println();

                // The endpoint maps are built exactly as in writeClientClass, including the single
                // default endpoint when none are declared.
                Map<String,Boolean> endpointMap = new HashMap<>();
                Map<String, PHEndpointType> endpointTypes = new HashMap<>();
                Map<String, Integer> endpointTimeouts = new HashMap<>();

                PHEndpoints endpoints = clazz.getAnnotation(PHEndpoints.class);
                if(endpoints == null || endpoints.endpoints() == null || endpoints.endpoints().length == 0) {
	                String defaultEndpointName = clazz.getSimpleName().toString().toLowerCase();
	                endpointMap.put(defaultEndpointName, true);
	                endpointTypes.put(defaultEndpointName, PHEndpointType.QUEUE);
	                endpointTimeouts.put(defaultEndpointName, DEFAULT_TIMEOUT);
                } else {
                    for(PHEndpoint endpoint: endpoints.endpoints()) {
                        endpointMap.put(endpoint.name(), endpoint.synchronous());
                        endpointTypes.put(endpoint.name(), endpoint.type());
                        endpointTimeouts.put(endpoint.name(), endpoint.timeout());
                    }
                }
                String defaultQueueName = clazz.getSimpleName().toString().toLowerCase();
                
                // writeTryCall skips non-method elements, just as writeCall does.
                clazz.getEnclosedElements().stream().forEach(elem -> writeTryCall(defaultQueueName, pw, elem, endpointMap, endpointTypes, endpointTimeouts));
                pw.println();

                //set dependencies
                pw.println("\t@Override");
                pw.println("\tpublic void setServiceInvoker(final PHServiceInvoker serviceInvoker) {");
                pw.println("\t\tthis.serviceInvoker = serviceInvoker;");
                pw.println("\t}");
                
                pw.println();
                pw.println("\t@Override");
                // Class.forName takes the qualified name passed in from process, so the generated
                // client needs no import of the service interface.
                pw.println("\tpublic Class<?> getServiceInterface() throws ClassNotFoundException {");
                pw.print("\t\treturn ");
                pw.print("Class.forName(\"");
                pw.print(serviceInterfaceName);
                pw.println("\");");
                pw.println("\t}");

                pw.println("}");
                pw.flush();
            }
        }
	}

	private void writeTryCall(String defaultEndpointName, PrintWriter pw, Element elem,
			Map<String, Boolean> endpointsMap, Map<String, PHEndpointType> endpointsType,
			Map<String, Integer> endpointTimeouts) {
		if (elem.getKind() != ElementKind.METHOD) {
            return;
        }
        ExecutableElement exec = (ExecutableElement)elem;
        
        // Computed once and reused for the void test and the Try type argument.
        String returnStr = removeLang(exec.getReturnType().toString());
        boolean notVoid = !"void".equals(returnStr);

        pw.println();
        pw.print("\tpublic ");
        // Try needs a reference type, so a primitive return is boxed by name, e.g. int becomes
        // Try<Integer>; void becomes Try<Void>.
        if(notVoid) {
        	pw.print("Try<");
        	pw.print(convertPrimitive(returnStr));
        } else {
        	pw.print("Try<Void");
        }
        pw.print("> ");
        pw.print(elem.getSimpleName());
        pw.print("(");
        
        StringBuilder sb = new StringBuilder();
        List<String> paramNames = new ArrayList<>();
        List<String> paramClassNames = new ArrayList<>();


        PHServiceMethod phServiceMethod = exec.getAnnotation(PHServiceMethod.class);

        AtomicReference<String> routingKey = new AtomicReference<>();

        // Same parameter scan as in writeCall: signature text, argument names, erased class names
        // and the last @PHRoutingKey parameter.
        IntStream.range(0, exec.getParameters().size()).forEach(i -> {
            VariableElement arg = exec.getParameters().get(i);
            //if several parameters are annotated as routing key, the last one is used
            if(arg.getAnnotation(PHRoutingKey.class) != null) {
                routingKey.set(arg.getSimpleName().toString());
            }

            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("final ");
            sb.append(removeLang(arg.asType().toString()));
            sb.append(" ");
            String argName = arg.getSimpleName().toString();
            String className = arg.asType().toString();
            sb.append(argName);
            paramNames.add(argName);
            className = className.split("<")[0];
            paramClassNames.add(className);
        });
        pw.print(sb);
        pw.print(") ");

        // Endpoint and key are resolved exactly as in writeCall.
        String endpointName = defaultEndpointName;
        String endpointKey =  elem.getSimpleName().toString();
        if(phServiceMethod != null) {
            if(phServiceMethod.endPointName() != null && !phServiceMethod.endPointName().trim().isEmpty()) {
                endpointName = phServiceMethod.endPointName();
            }
            if(phServiceMethod.name() != null && !phServiceMethod.name().trim().isEmpty()) {
                endpointKey = phServiceMethod.name();
            }
        }

        // Here the flag only picks callSync or callAsync and whether a timeout is passed; no
        // try/catch is written around the call.
        boolean isSync = isSync(endpointsMap, endpointName, elem);
        pw.println("{");

        int paramSize = paramClassNames.size();
        if(paramSize == 0) {
            pw.println("\t\tClass[] paramClasses = null;");
        } else {
            pw.println("\t\tClass[] paramClasses = new Class[" + paramSize + "];");
            pw.println("\t\ttry {");
            IntStream.range(0, paramSize).forEach(i -> pw.println("\t\t\tparamClasses[" + i + "] = org.springframework.util.ClassUtils.forName(\"" + paramClassNames.get(i) + "\", getClass().getClassLoader());"));
            pw.println("\t\t} catch(ClassNotFoundException cnfe) { throw new IllegalStateException(cnfe); }");
        }

        // For a method int count() on a synchronous default endpoint this writes return Try.of(()
        // -> (Integer) serviceInvoker.callSync("count", null, paramClasses, 60000)); void methods
        // use Try.run with no cast.
        pw.print("\t\treturn ");
        
        if(notVoid) {
            pw.print("Try.of(() -> ");
        } else {
        	pw.print("Try.run(() ->");
        }
        
        if(notVoid) {
        	pw.print("(");
        	pw.print(convertPrimitive(removeLang(exec.getReturnType().toString())));
        	pw.print(") ");
        }
        

        if(isSync) {
            pw.print("serviceInvoker.callSync(");
        } else {
            pw.print("serviceInvoker.callAsync(");
        }
        pw.print("\"");
        pw.print(endpointKey);
        pw.print("\", ");

        if(PHEndpointType.EXCHANGE.equals(endpointsType.get(endpointName))) {
            pw.print(routingKey.get());
        } else {
            pw.print("null");
        }

        pw.print(", ");
        pw.print("paramClasses");

        if(isSync) {
            pw.print(", ");
            pw.print(endpointTimeouts.get(endpointName));
        }

        //write parameters sent to the service call, in declaration order
        paramNames.stream().forEach(paramName -> {
            pw.print(", ");
            pw.print(paramName);
        });

        // The second parenthesis closes the Try.of or Try.run opened above.
        pw.println("));");

        pw.println("\t}");
	}

	/**
	 * Whether the method's endpoint is synchronous. An endpoint the interface does not declare is
	 * reported as an error, which fails the build; the method is still written whole, as
	 * synchronous.
	 */
	private boolean isSync(Map<String, Boolean> endpointsMap, String endpointName, Element elem) {
		// The lookup uses the exact endpoint name, so it is case-sensitive against the declared
		// @PHEndpoint names.
		Boolean isSync = endpointsMap.get(endpointName);
		if(isSync == null) {
			processingEnv.getMessager().printMessage(Kind.ERROR, "Endpoint " + endpointName + " is not declared", elem);
			return true;
		}
		return isSync;
	}

	/**
	 * Strips "java.lang." from type text, e.g. "java.util.Map<java.lang.String,
	 * java.lang.Integer>" becomes "java.util.Map<String, Integer>". Types of java.lang's
	 * subpackages, e.g. "java.lang.reflect.Method", keep their names.
	 */
	private String removeLang(String type) {
        return type.replaceAll("java[.]lang[.](?=[A-Z])", "");
    }

	/**
	 * Returns the wrapper name for an exact primitive name and any other text unchanged, e.g.
	 * "java.util.List<String>" or "int[]" stay as given.
	 */
	private String convertPrimitive(String primitiveName) {
	return PRIMITIVE_MAP.getOrDefault(primitiveName, primitiveName);
	}
}
