/*
 * The two HTTP verbs HttpClientUtil distinguishes; any method other than Get is sent as a POST.
 */
package esign.utils.httpclient;

public enum Method {
    Get, Post
}
