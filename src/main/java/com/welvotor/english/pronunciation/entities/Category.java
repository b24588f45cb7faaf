package com.welvotor.english.pronunciation.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

import java.util.Date;
import java.util.List;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.DaoException;

@Entity
public class Category {
    @Id
    private Long id;
    private String title_english;
    private String title_vi;
    private String main_Title;
    private Date updated_at;
    private String en;
    private String video;
    private String pcat;
    private String sb;
    private int IC;
    private int in_drawable;
    private String thumbnail;
    private String thumbnail_url;
    private int numb_like;
    private boolean liked;

    @ToMany(referencedJoinProperty = "category_id")
    private List<Vocabulary> vocs;

    /** Used to resolve relations */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Generated(hash = 40161530)
    private transient CategoryDao myDao;

    @Generated(hash = 1686182529)
    public Category(Long id, String title_english, String title_vi,
            String main_Title, Date updated_at, String en, String video,
            String pcat, String sb, int IC, int in_drawable, String thumbnail,
            String thumbnail_url, int numb_like, boolean liked) {
        this.id = id;
        this.title_english = title_english;
        this.title_vi = title_vi;
        this.main_Title = main_Title;
        this.updated_at = updated_at;
        this.en = en;
        this.video = video;
        this.pcat = pcat;
        this.sb = sb;
        this.IC = IC;
        this.in_drawable = in_drawable;
        this.thumbnail = thumbnail;
        this.thumbnail_url = thumbnail_url;
        this.numb_like = numb_like;
        this.liked = liked;
    }

    @Generated(hash = 1150634039)
    public Category() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle_english() {
        return this.title_english;
    }

    public void setTitle_english(String title_english) {
        this.title_english = title_english;
    }

    public String getTitle_vi() {
        return this.title_vi;
    }

    public void setTitle_vi(String title_vi) {
        this.title_vi = title_vi;
    }

    public String getMain_Title() {
        return this.main_Title;
    }

    public void setMain_Title(String main_Title) {
        this.main_Title = main_Title;
    }

    public Date getUpdated_at() {
        return this.updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public String getEn() {
        return this.en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getVideo() {
        return this.video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getPcat() {
        return this.pcat;
    }

    public void setPcat(String pcat) {
        this.pcat = pcat;
    }

    public String getSb() {
        return this.sb;
    }

    public void setSb(String sb) {
        this.sb = sb;
    }

    public int getIC() {
        return this.IC;
    }

    public void setIC(int IC) {
        this.IC = IC;
    }

    public int getIn_drawable() {
        return this.in_drawable;
    }

    public void setIn_drawable(int in_drawable) {
        this.in_drawable = in_drawable;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail_url() {
        return this.thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public int getNumb_like() {
        return this.numb_like;
    }

    public void setNumb_like(int numb_like) {
        this.numb_like = numb_like;
    }

    public boolean getLiked() {
        return this.liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated(hash = 1208135247)
    public List<Vocabulary> getVocs() {
        if (vocs == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VocabularyDao targetDao = daoSession.getVocabularyDao();
            List<Vocabulary> vocsNew = targetDao._queryCategory_Vocs(id);
            synchronized (this) {
                if (vocs == null) {
                    vocs = vocsNew;
                }
            }
        }
        return vocs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 693218270)
    public synchronized void resetVocs() {
        vocs = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 128553479)
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 1942392019)
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 713229351)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 503476761)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCategoryDao() : null;
    }

}
