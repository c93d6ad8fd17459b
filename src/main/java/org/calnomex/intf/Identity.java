package org.calnomex.intf;

/**
 * Marks an object that carries an identity of its own.
 */
public interface Identity
{
}
