/*
 * Holds one watch face record as a plain bean, with a getter and setter for each field.
 * MainActivityPresenter fills it through Firestore's document.toObject and later updates only its
 * count from live changes. All fields are boxed types, so a value missing from the stored document
 * stays null, and callers that unbox them must handle that.
 */
package dev.galrolor.corwfpro.data;

public class WatchFace {

    /**
     * The presenter filters with equality on stored fields named type, hoursType and background,
     * so these values must match the chosen filter strings exactly.
     */
    private String binUrl, gifUrl, type, language, hoursType, background;
    /**
     * Per-language flags. The presenter's language filter asks for the field named by the chosen
     * language to equal true, so a null or false flag leaves the record out.
     */
    private Boolean ru, en, es, de, it, fr, pt, pl, cz, amazfit;
    private Long createDate;
    /**
     * The only field that the presenter's live listener overwrites on records it has already
     * loaded.
     */
    private Integer count;

    public String getBinUrl() {
        return binUrl;
    }

    public void setBinUrl(String binUrl) {
        this.binUrl = binUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getRu() {
        return ru;
    }

    public void setRu(Boolean ru) {
        this.ru = ru;
    }

    public Boolean getEn() {
        return en;
    }

    public void setEn(Boolean en) {
        this.en = en;
    }

    public Boolean getEs() {
        return es;
    }

    public void setEs(Boolean es) {
        this.es = es;
    }

    public Boolean getDe() {
        return de;
    }

    public void setDe(Boolean de) {
        this.de = de;
    }

    public Boolean getIt() {
        return it;
    }

    public void setIt(Boolean it) {
        this.it = it;
    }

    public Boolean getFr() {
        return fr;
    }

    public void setFr(Boolean fr) {
        this.fr = fr;
    }

    public Boolean getPt() {
        return pt;
    }

    public void setPt(Boolean pt) {
        this.pt = pt;
    }

    public Boolean getPl() {
        return pl;
    }

    public void setPl(Boolean pl) {
        this.pl = pl;
    }

    public Boolean getCz() {
        return cz;
    }

    public void setCz(Boolean cz) {
        this.cz = cz;
    }

    public String getHoursType() {
        return hoursType;
    }

    public void setHoursType(String hoursType) {
        this.hoursType = hoursType;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Returns the boxed value, so it is null when the stored document has no such field; unboxing
     * it directly would throw.
     */
    public Boolean isAmazfit() {
        return amazfit;
    }

    public void setAmazfit(Boolean amazfit) {
        this.amazfit = amazfit;
    }
}
