// Stand-in for the Umeng social SDK's SocializeException: the type of UMAuthListener.onError's argument.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
