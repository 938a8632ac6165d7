package com.bp.sdkplatform.login;

/**
 * @ClassName BPQQLongin
 * @Description qq登陆类
 */
public class BPQQLongin {
}
