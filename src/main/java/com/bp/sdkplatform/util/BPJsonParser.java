/*
 * Turns login-response JSON into login-result objects for three login paths. Each parser reads an
 * integer "result" and returns null unless it is 0. It then copies the string fields of the nested
 * "userInfo" object into a fresh BPLoginResultInfo; the Sina and QQ parsers also wrap that in a
 * BPLoginResult. A non-empty phone is DES-decrypted before it is stored. Every parse or lookup
 * failure is caught and printed, so callers see only null and must check for it.
 */
package com.bp.sdkplatform.util;

import com.bp.sdkplatform.login.BPLoginResult;
import com.bp.sdkplatform.login.BPLoginResultInfo;
import com.sdk.util.DES;

import org.json.JSONObject;

public class BPJsonParser
{

	/**
	 * Returns a filled info object only when "result" is 0. A nonzero code, a missing key, a wrong
	 * type or malformed text all yield null, so the caller cannot tell these cases apart. Unlike
	 * the other two parsers it also reads nickname, image, sex, birthday, email and constellation,
	 * and it reads no createTime.
	 */
	public static BPLoginResultInfo parseNormalLoginResuult(String content)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(content);
			BPLoginResultInfo resultInfo = new BPLoginResultInfo();
			

			// getInt throws if "result" is absent or not numeric, which lands in the outer catch
			// and returns null.
			int result = jsonObject.getInt("result");
			
			if(result != 0)
			{
				return null;
			}
			
			JSONObject jo = jsonObject.getJSONObject("userInfo");
			
			// getString throws for any missing key, so a response lacking even one of these
			// thirteen fields gives null rather than a partly filled object.
			String uid = jo.getString("uid");
			String username = jo.getString("username");
			String registerType = jo.getString("registerType");
			String nickname = jo.getString("nickname");
			String image = jo.getString("image");
			String sex = jo.getString("sex");
			String birthday =  jo.getString("birthday");
			String token = jo.getString("token");
			String email = jo.getString("email");
			String phone = jo.getString("phone");
			String status = jo.getString("status");
			String constellation = jo.getString("constellation");
			String time = jo.getString("time");
	
			resultInfo.setResult(result);
			resultInfo.setUid(uid);
			resultInfo.setUsername(username);
			resultInfo.setNickname(nickname);
			resultInfo.setImage(image);
			resultInfo.setSex(sex);
			resultInfo.setBirthday(birthday);
			resultInfo.setToken(token);
			resultInfo.setRegisterType(registerType);
			resultInfo.setStatus(status);
			// An empty phone is stored as is; any other value is decrypted first. If decryption
			// throws, the inner catch swallows it and no phone is set at all, while the rest of
			// the object is still returned.
			if(!phone.equals(""))
			{
				try
				{
					phone = DES.decryptDES(phone);
					
					resultInfo.setPhone(phone);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				resultInfo.setPhone(phone);
			}
			resultInfo.setConstellation(constellation);
			resultInfo.setEmail(email);
			resultInfo.setTime(time);
			
			return resultInfo;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	    return null;
    }
	
	
	
	/**
	 * Same shape as the normal parser, but it returns a BPLoginResult wrapping the info. It reads
	 * password and createTime and skips profile fields such as nickname and email. A nonzero
	 * "result" returns null rather than a wrapper carrying the code.
	 */
	public static BPLoginResult parseSinaLoginResult(String content)
	{
		try
		{
			BPLoginResult loginResult = new BPLoginResult();
			BPLoginResultInfo resultInfo = new BPLoginResultInfo();
			
			JSONObject jsonObject = new JSONObject(content);
			
			int result = jsonObject.getInt("result");
			loginResult.setResult(result);
			if(result != 0)
			{
				return null;
			}
			
			JSONObject jo = jsonObject.getJSONObject("userInfo");
			
			String uid = jo.getString("uid");
			String username = jo.getString("username");
			// Password is read and stored only on this path; the QQ parser does not ask for it.
			String password = jo.getString("password");
			String registerType = jo.getString("registerType");
			String token = jo.getString("token");
			String phone = jo.getString("phone");
			String status = jo.getString("status");
			String time = jo.getString("time");
			String createTime = jo.getString("createTime");
	
			resultInfo.setResult(result);
			resultInfo.setUid(uid);
			resultInfo.setUsername(username);
			resultInfo.setPassword(password);
			resultInfo.setToken(token);
			resultInfo.setRegisterType(registerType);
			resultInfo.setStatus(status);
			if(!phone.equals(""))
			{
				try
				{
					phone = DES.decryptDES(phone);
					
					resultInfo.setPhone(phone);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				resultInfo.setPhone(phone);
			}
		
			resultInfo.setTime(time);
			resultInfo.setCreateTime(createTime);
			
			// The wrapper gets the info only after every field has been read, so a returned result
			// always holds a non-null info.
			loginResult.setResultInfo(resultInfo);
			
			
			return loginResult;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	    return null;
    }

	//qq登陆
	public static BPLoginResult parseQQLoginResult(String content)
	{
		// Mirrors the Sina parser without the password: the other eight keys must all be present
		// under "userInfo", and a failure on any of them returns null.
		try
		{
			BPLoginResult loginResult = new BPLoginResult();
			BPLoginResultInfo resultInfo = new BPLoginResultInfo();
			
			JSONObject jsonObject = new JSONObject(content);
			
			int result = jsonObject.getInt("result");
			loginResult.setResult(result);
			if(result != 0)
			{
				return null;
			}
			
			JSONObject jo = jsonObject.getJSONObject("userInfo");
			
			String uid = jo.getString("uid");
			String username = jo.getString("username");
			String registerType = jo.getString("registerType");
			String token = jo.getString("token");
			String phone = jo.getString("phone");
			String status = jo.getString("status");
			String time = jo.getString("time");
			String createTime = jo.getString("createTime");
	
			resultInfo.setResult(result);
			resultInfo.setUid(uid);
			resultInfo.setUsername(username);
			resultInfo.setToken(token);
			resultInfo.setRegisterType(registerType);
			resultInfo.setStatus(status);
			if(!phone.equals(""))
			{
				try
				{
					// If decryption fails, the phone stays unset but the result is still returned.
					phone = DES.decryptDES(phone);
					resultInfo.setPhone(phone);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				resultInfo.setPhone(phone);
			}
			resultInfo.setTime(time);
			resultInfo.setCreateTime(createTime);
			
			loginResult.setResultInfo(resultInfo);
			
			return loginResult;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	    return null;
    }

	
}
