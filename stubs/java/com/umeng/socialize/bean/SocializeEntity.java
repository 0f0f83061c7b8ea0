// Stand-in for the Umeng social SDK's SocializeEntity: passed to callbacks, read by no caller.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
