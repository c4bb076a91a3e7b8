package com.evdanor.service.time;

import static org.junit.Assert.assertTrue;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

public class TimeServiceTest {

    public static class H2Config {
        @Bean
        public DataSource basicDataSource() {
            JdbcDataSource ds = new JdbcDataSource();
            ds.setURL("jdbc:h2:mem:time");
            return ds;
        }
    }

    @Test
    public void readsTheDatabaseTime() throws Exception {
        long before = System.currentTimeMillis() - 1000;
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(H2Config.class, TimeService.class)) {
            assertTrue(ctx.getBean(TimeService.class).getNow().getTime() >= before);
        }
    }

    @Test(expected = IllegalStateException.class)
    public void needsADataSource() throws Exception {
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(TimeService.class)) {
            ctx.getBean(TimeService.class).getNow();
        }
    }
}
