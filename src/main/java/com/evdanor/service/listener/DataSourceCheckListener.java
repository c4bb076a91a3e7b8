/*
 * Answers a health-check message by running a lightweight query on each configured DataSource. It
 * stops at the first source that fails to connect, fails to run the query or returns no row. If
 * the incoming message carries a reply-to address, it sends back a Java-serialized Boolean
 * carrying the request's correlation id. A null or empty list of sources reports true.
 */
package com.evdanor.service.listener;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageListener;

public class DataSourceCheckListener implements MessageListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(DataSourceCheckListener.class);

	private List<DataSource> dataSources;

	private final AmqpTemplate amqpTemplate;

	public DataSourceCheckListener(List<DataSource> dataSources, AmqpTemplate amqpTemplate) {
		this.dataSources = dataSources;
		this.amqpTemplate = amqpTemplate;
	}

	@Override
	public void onMessage(Message message) {
		// Starts true so that having no data sources, or all sources passing, reports success.
		Boolean success = true;
		try {
			if (this.dataSources != null && !this.dataSources.isEmpty()) {
				for (DataSource dataSource : dataSources) {
					try (Connection conn = dataSource.getConnection()) {
						try (Statement stmt = conn.createStatement()) {
							String query = null;
							// The query depends on the database product name: MySQL and H2 each
							// get their own query, and any other product gets the RDB$DATABASE
							// query.
							if (conn.getMetaData().getDatabaseProductName().toLowerCase().contains("mysql")) {
								query = "SELECT now()";
							} else if (conn.getMetaData().getDatabaseProductName().toLowerCase().contains("h2")) {
								query = "SELECT 1";
							} else {
								query = "SELECT current_timestamp FROM RDB$DATABASE;";
							}
							try (ResultSet rs = stmt.executeQuery(query)) {
								// A query that returns no row counts as a failure, and break skips
								// the remaining sources.
								if (!rs.next()) {
									success = false;
									break;
								}
							}
						}
					} catch (Exception e) {
						success = false;
						break;
					}
				}
			}
		} catch (Exception e) {
			success = false;
		}

		// is a reply expected?
		try {
			// Messages without a reply-to address only run the checks and get no answer.
			if (message.getMessageProperties().getReplyToAddress() != null) {
				try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
					try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
						oos.writeObject(success);

						// Copying the correlation id lets a requester waiting in sendAndReceive
						// match this reply to its request.
						Message replyMessage = MessageBuilder.withBody(baos.toByteArray()).setCorrelationId(message.getMessageProperties().getCorrelationId()).setContentType("application/x-java-serialized-object").build();

						this.amqpTemplate.send(message.getMessageProperties().getReplyToAddress().getExchangeName(), message.getMessageProperties().getReplyToAddress().getRoutingKey(), replyMessage);

					}
				}
			}
		} catch (Exception e) {
			// Reply errors are only logged at debug level and are not rethrown, so the listener
			// call itself never fails because of them.
			LOGGER.debug("An error occured whilst trying to reply to a data source check.", e);
		}
	}
}
