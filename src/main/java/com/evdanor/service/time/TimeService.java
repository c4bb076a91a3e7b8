/*
 * Reads the current timestamp by querying the database behind the injected data source, so the
 * value follows the database clock rather than the JVM clock.
 */
package com.evdanor.service.time;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class TimeService {
    /**
     * Injection is optional, so the bean starts without a "basicDataSource" bean and the failure
     * surfaces only when getNow is called.
     */
    @Qualifier("basicDataSource")
    @Autowired(required = false)
    private DataSource ds;

    public Date getNow() throws Exception {
        if(null == ds) {
            throw new IllegalStateException("You must have a data source defined to be able to use the TimeService");
        }
        try (Connection con = ds.getConnection()) {
            try (Statement st = con.createStatement()) {
                try (ResultSet rs = st.executeQuery("SELECT now()")) {
                    // Takes column 1 of the first row; the result set, statement and connection
                    // close in that order when the method returns.
                    rs.next();
                    return rs.getTimestamp(1);
                }
            }
        }

    }
}
