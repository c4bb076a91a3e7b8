/*
 * An empty class with no fields or methods.
 */
package com.evdanor.service;

public class PHServiceHeartbeat {
}
