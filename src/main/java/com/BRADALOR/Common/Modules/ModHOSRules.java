/*
 * Keeps a list of HOSRule objects keyed by rule id, plus a separately stored active rule id that
 * is -1 after defaults. Unlike the other modules, initialize does not reset anything: each call
 * parses one rule and merges it in through addRule. toInitString writes one "module=HOS_RULE;"
 * line per rule, and getDiagStrings concatenates each rule's own diagnostic lines.
 */
package com.BRADALOR.Common.Modules;

import java.util.Enumeration;
import java.util.Vector;

public class ModHOSRules implements iModuleConfig
{
	private Vector<HOSRule> m_rules;
	private int m_activeRuleId;
	private boolean m_active;
	
	public ModHOSRules() {
		m_active = true;
		setDefaults();
	}
	
	public void setDefaults() {
		m_rules = new Vector<HOSRule>();
		m_activeRuleId = -1;
	}
	
	/**
	 * No reset happens here, so successive calls accumulate rules; call setDefaults first to start
	 * from an empty list.
	 */
	public void initialize(String value) {
		HOSRule rule = new HOSRule(value);
		addRule(rule);
	}
	
	public String toInitString() {
		StringBuffer sb = new StringBuffer();
		Enumeration<HOSRule> e = m_rules.elements();
		while (e.hasMoreElements()) {
			HOSRule rule = e.nextElement();
			// The newline goes only between rules, so there is no trailing newline and an empty
			// list yields an empty string.
			if (sb.length() > 0)
				sb.append("\n");
			
			sb.append("module=HOS_RULE;");
			sb.append(rule.toString());
		}
		return sb.toString();
	}
	
	/**
	 * If a rule with the same id exists, it is updated in place through setParameters, which keeps
	 * its position and any references to it; otherwise the new rule is appended.
	 */
	public void addRule(HOSRule value) {
		HOSRule oldRule = getRule(value.getRuleId());
		if (oldRule != null)
			oldRule.setParameters(value);
		else
			m_rules.addElement(value);
	}
	
	public boolean checkRuleExists(int id) {
		return getRule(id) != null;
	}
	
	public int getNumberOfRules() {
		return (m_rules == null) ? 0 : m_rules.size();
	}
	
	/**
	 * Linear scan that returns the first rule with a matching id, or null if there is none.
	 */
	public HOSRule getRule(int id) {
		HOSRule ret = null;
		Enumeration<HOSRule> e = m_rules.elements();
		while (e.hasMoreElements()) {
			HOSRule rule = e.nextElement();
			if (rule.getRuleId() == id) {
				ret = rule;
				break;
			}	 
		}
		return ret;
	}
	
	public Vector<HOSRule> getRules() {
		return m_rules;
	}
	
	public Vector<String> getDiagStrings() {
		Vector<String> ret = new Vector<String>();
		Vector<HOSRule> rules = getRules();
		if (rules != null) {
			ret.addElement("Number of rules: " + String.valueOf(rules.size()));
			Enumeration<HOSRule> e = rules.elements();
			while (e.hasMoreElements()) {
				// A blank line separates each rule's block from the one before it.
				ret.addElement(" ");
				HOSRule rule = e.nextElement();
				Vector<String> h = rule.getDiagStrings();
				Enumeration<String> e2 = h.elements();
				while (e2.hasMoreElements()) {
					String text = e2.nextElement();
					ret.addElement(text);
				}
			}
		}
		else
			ret.addElement("No rules defined");
		
		return ret;
	}
	
	// iModuleConfig interface
	public boolean isActive() {
		return m_active;
	}
	
	public void setActive(boolean value) {
		m_active = value;
	}
	
	public int getActiveRuleId() {
		return m_activeRuleId;
	}
	
	public void setActiveRuleId(int value) {
		m_activeRuleId = value;
	}
	
}
