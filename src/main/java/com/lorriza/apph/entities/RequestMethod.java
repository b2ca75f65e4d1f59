/*
 * The two HTTP request methods, GET and POST.
 */
package com.lorriza.apph.entities;

public enum RequestMethod
{
    GET,
    POST
}
