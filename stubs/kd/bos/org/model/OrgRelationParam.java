/*
 * Stand-in for the host platform (kd.bos): asks for the organizations related to one org.
 */
package kd.bos.org.model;

public class OrgRelationParam {

    private String fromViewType;

    private String toViewType;

    private long orgId;

    private String directViewType;

    private boolean includeSelf;

    public String getFromViewType() {
        return fromViewType;
    }

    public void setFromViewType(String fromViewType) {
        this.fromViewType = fromViewType;
    }

    public String getToViewType() {
        return toViewType;
    }

    public void setToViewType(String toViewType) {
        this.toViewType = toViewType;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getDirectViewType() {
        return directViewType;
    }

    public void setDirectViewType(String directViewType) {
        this.directViewType = directViewType;
    }

    public boolean isIncludeSelf() {
        return includeSelf;
    }

    public void setIncludeSelf(boolean includeSelf) {
        this.includeSelf = includeSelf;
    }
}
