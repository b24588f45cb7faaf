package com.welvotor.english.pronunciation.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.Date;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class SpeakingTest {
    @Id(autoincrement = true)
    private Long id;
    private String file_name;
    private int stars;
    private String read;
    private String text;
    private Long vocabulary_id;
    private Date created;

    @Generated(hash = 928980626)
    public SpeakingTest(Long id, String file_name, int stars, String read,
            String text, Long vocabulary_id, Date created) {
        this.id = id;
        this.file_name = file_name;
        this.stars = stars;
        this.read = read;
        this.text = text;
        this.vocabulary_id = vocabulary_id;
        this.created = created;
    }

    @Generated(hash = 1939440300)
    public SpeakingTest() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFile_name() {
        return this.file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getStars() {
        return this.stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public String getRead() {
        return this.read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getVocabulary_id() {
        return this.vocabulary_id;
    }

    public void setVocabulary_id(Long vocabulary_id) {
        this.vocabulary_id = vocabulary_id;
    }

    public Date getCreated() {
        return this.created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

}
