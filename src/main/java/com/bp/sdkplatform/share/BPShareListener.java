package com.bp.sdkplatform.share;

/**
 * 分享结果监听
 */
public interface BPShareListener {
}
