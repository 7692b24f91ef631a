/*
 * Registry of the available message reference ID rules. Each constant holds one generator
 * instance, built when the enum loads and shared by every caller.
 */
package ch.section11.tr.carf.refid.msg;

public enum MsgRefIDRules {

    OECD(new OECDMsgRefIDGenerator(), "OECD default");

    private MsgRefIDGenerator msgRefIDRule;

    private String description;

    MsgRefIDRules(MsgRefIDGenerator msgRefIDRule, String description){
        this.msgRefIDRule = msgRefIDRule;
        this.description = description;
    }

    public MsgRefIDGenerator getMsgRefIDRule() {
        return msgRefIDRule;
    }

    public String getDescription() {
        return msgRefIDRule.getRegex();
    }
}
