/*
 * Carries a request string, a principal name and a map of named parameters across the network.
 * Callers put results into the map under STATUS and RESPONSE, and status helpers read them back.
 * The underlying web request and response objects are transient, so they are dropped on
 * serialization and absent after deserialization.
 */
package com.lorvaren.msamb.dsc.servlet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * this class represents a request and/or a response which can be transported over the network
 * 
 */
public class DSCRequestResponse implements Serializable {

	private static final long serialVersionUID = 6660280052653633205L;

	/**
	 * Map key whose value, STATUS_SUCCESS or STATUS_FAILURE, drives isSuccess and isError.
	 */
	public static final String STATUS = "status";
	public static final String RESPONSE = "response";
	public static final String STATUS_SUCCESS = "success";
	public static final String STATUS_FAILURE = "failure";

	public static final String CRL_WEBSERVICE_STATUS = "crlWebserviceStatus";

	
	//the request
	private String request;
	
	//these parameters are populated during the operation to support various operations
	//eg: the response in string format
	private Map<String,Object> parameters = new HashMap<String,Object>();
	
	//the principal name, if available
	private String principalName;

	//the underlying web request, not serialized
	private transient Object webRequest;
	
	//the underlying web response, not serialized
	private transient Object webResponce;
	
	public DSCRequestResponse() {
	}

	public DSCRequestResponse(String request) {
		this.request = request;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	/**
	 * Returns the live map, so changes made through it change this object.
	 */
	public Map<String, Object> getParameters() {
		return parameters;
	}   

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * Returns null when no non-null value matches the type.
	 */
	public Object getParameter(Class type) {
		Object result = null;
	
		Iterator<Map.Entry<String, Object>> itr = getParameters().entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, Object> entry = itr.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			// Logs each visited key and only whether its value is null, never the value itself.
			System.out.println("INFO: Object getParameter(Class type) : Getting parameters key/value [" + key + "/" + (value == null?"null":"not null") + "]");
			
			// Compares exact class names, so a subclass instance does not match its superclass. If
			// several values share the class, HashMap iteration order decides which one is
			// returned.
			if (value != null && value.getClass().getName().equals(type.getName())) {
				result = value;
				break;
			}
		}
	
		return result;
	}

	public Set<String> getParameterNames() {
		return parameters.keySet();
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getWebRequest() {
		return webRequest;
	}

	public void setWebRequest(Object webRequest) {
		this.webRequest = webRequest;
	}

	public Object getWebResponce() {
		return webResponce;
	}

	public void setWebResponce(Object webResponce) {
		this.webResponce = webResponce;
	}

	public String getPrincipalName() {
		return principalName;
	}

	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}

	
	public String getStatus() {
		// Casts the stored value, so a non-String under STATUS throws ClassCastException.
		return (String) parameters.get(STATUS);
	}

	public String getResponse() {
		return (String) parameters.get(RESPONSE);
	}

	/**
	 * When STATUS is missing or holds another value, isError and isSuccess both return false.
	 */
	public boolean isError() {
		return STATUS_FAILURE.equals(parameters.get(STATUS));
	}

	public boolean isSuccess() {
		return STATUS_SUCCESS.equals(parameters.get(STATUS));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DSCRequestResponse [");
		
		sb.append("request=");
		sb.append(request);
		sb.append(", ");
		
		sb.append("parameters=");
		sb.append(parameters);
		sb.append(", ");
		
		sb.append("principalName=");
		sb.append(principalName);
		sb.append("]");
		
		return sb.toString();
	}
}
