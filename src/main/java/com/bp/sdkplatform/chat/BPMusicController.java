package com.bp.sdkplatform.chat;

/**
 * 游戏的音乐控制, 由游戏通过BPPlatformEntry.BPSetMusicController传入
 */
public interface BPMusicController {
}
