/*
 * Checks that TimeService reads the time from an in-memory HSQLDB running in PostgreSQL syntax
 * mode, and that it fails without a DataSource bean. The first test checks only a lower bound on
 * the returned time and allows one second of slack.
 */
package com.evdanor.service.time;

import static org.junit.Assert.assertTrue;

import javax.sql.DataSource;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

public class TimeServiceTest {

    /** HSQLDB, like PostgreSQL, gives forward-only result sets that refuse first(). */
    public static class DatabaseConfig {
        @Bean
        public DataSource basicDataSource() {
            JDBCDataSource ds = new JDBCDataSource();
            // "mem:" keeps the database in process memory, and sql.syntax_pgs=true turns on
            // HSQLDB's PostgreSQL compatibility.
            ds.setUrl("jdbc:hsqldb:mem:time;sql.syntax_pgs=true");
            ds.setUser("SA");
            return ds;
        }
    }

    @Test
    public void readsTheDatabaseTime() throws Exception {
        long before = System.currentTimeMillis() - 1000;
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(DatabaseConfig.class, TimeService.class)) {
            assertTrue(ctx.getBean(TimeService.class).getNow().getTime() >= before);
        }
    }

    @Test(expected = IllegalStateException.class)
    public void needsADataSource() throws Exception {
        // The context holds only TimeService, so getNow is expected to throw IllegalStateException
        // for the missing DataSource.
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(TimeService.class)) {
            ctx.getBean(TimeService.class).getNow();
        }
    }
}
