/*
 * Gives tests a base URL for a Jetty server that starts on the first call to url() and is reused
 * by every later call.
 */
package br.com.cytarex;

import java.io.File;
import java.util.Collections;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.AbstractConfiguration;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * Sobe uma única vez, numa porta livre, o webapp real (src/main/webapp e as classes compiladas,
 * com a varredura de anotações e o web.xml) num Jetty embarcado.
 */
public class ServidorTeste {

	private static String url;
	private static long inicio;

	/**
	 * Synchronized so that concurrent first callers cannot start two servers.
	 */
	public static synchronized String url() throws Exception {
		if (url == null) {
			inicio = System.currentTimeMillis();
			// Port 0 lets the system pick a free port, which is read back once the server has
			// started.
			Server server = new Server(0);
			WebAppContext context = new WebAppContext();
			context.setContextPath("/");
			context.setResourceBase("src/main/webapp");
			// Classes from the test classpath take priority over those inside the webapp.
			context.setParentLoaderPriority(true);
			context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
					new MetaInfConfiguration(), new FragmentConfiguration(), new AbstractConfiguration() {
						@Override
						public void preConfigure(WebAppContext context) throws Exception {
							// Points WEB-INF/classes at target/classes so the annotation scan that
							// runs next finds the compiled servlets.
							context.getMetaData().setWebInfClassesDirs(
									Collections.singletonList(Resource.newResource(new File("target/classes"))));
						}
					}, new AnnotationConfiguration(), new JettyWebXmlConfiguration() });
			server.setHandler(context);
			// A JVM shutdown hook stops the server, so tests never stop it themselves.
			server.setStopAtShutdown(true);
			server.start();
			url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return url;
	}

	/** Momento em que o servidor começou a subir. */
	public static long inicio() {
		// Stays 0 until the first url() call starts the server.
		return inicio;
	}
}
