package com.welvotor.english.pronunciation.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.OrderBy;
import org.greenrobot.greendao.annotation.ToMany;

import java.util.Date;
import java.util.List;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.DaoException;

@Entity
public class Vocabulary {
    @Id
    private Long id;
    private Long category_id;
    private String english;
    private String pinyin;
    private boolean favorite;
    private byte[] mp3;
    private String mp3_link;
    private int numb_like;
    private Date updated_at;

    @ToMany(referencedJoinProperty = "vocabulary_id")
    @OrderBy("created DESC")
    private List<SpeakingTest> voices;

    /** Used to resolve relations */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Generated(hash = 323603980)
    private transient VocabularyDao myDao;

    @Generated(hash = 633626774)
    public Vocabulary(Long id, Long category_id, String english, String pinyin,
            boolean favorite, byte[] mp3, String mp3_link, int numb_like,
            Date updated_at) {
        this.id = id;
        this.category_id = category_id;
        this.english = english;
        this.pinyin = pinyin;
        this.favorite = favorite;
        this.mp3 = mp3;
        this.mp3_link = mp3_link;
        this.numb_like = numb_like;
        this.updated_at = updated_at;
    }

    @Generated(hash = 272700973)
    public Vocabulary() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCategory_id() {
        return this.category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    public String getEnglish() {
        return this.english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean getFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public byte[] getMp3() {
        return this.mp3;
    }

    public void setMp3(byte[] mp3) {
        this.mp3 = mp3;
    }

    public String getMp3_link() {
        return this.mp3_link;
    }

    public void setMp3_link(String mp3_link) {
        this.mp3_link = mp3_link;
    }

    public int getNumb_like() {
        return this.numb_like;
    }

    public void setNumb_like(int numb_like) {
        this.numb_like = numb_like;
    }

    public Date getUpdated_at() {
        return this.updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated(hash = 837257930)
    public List<SpeakingTest> getVoices() {
        if (voices == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SpeakingTestDao targetDao = daoSession.getSpeakingTestDao();
            List<SpeakingTest> voicesNew = targetDao
                    ._queryVocabulary_Voices(id);
            synchronized (this) {
                if (voices == null) {
                    voices = voicesNew;
                }
            }
        }
        return voices;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 237630216)
    public synchronized void resetVoices() {
        voices = null;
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
    @Generated(hash = 956430099)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVocabularyDao() : null;
    }

}
