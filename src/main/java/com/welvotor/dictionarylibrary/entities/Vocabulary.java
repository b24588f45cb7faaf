package com.welvotor.dictionarylibrary.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class Vocabulary {
    @Id(autoincrement = true)
    private Long id;
    private String word;
    private String mean;
    private String examples;
    private String en_uk_pron;
    private String en_uk_mp3;
    private String en_us_pron;
    private String en_us_mp3;
    private boolean favorite;
    private String note;

    @Generated(hash = 1318934914)
    public Vocabulary(Long id, String word, String mean, String examples,
            String en_uk_pron, String en_uk_mp3, String en_us_pron,
            String en_us_mp3, boolean favorite, String note) {
        this.id = id;
        this.word = word;
        this.mean = mean;
        this.examples = examples;
        this.en_uk_pron = en_uk_pron;
        this.en_uk_mp3 = en_uk_mp3;
        this.en_us_pron = en_us_pron;
        this.en_us_mp3 = en_us_mp3;
        this.favorite = favorite;
        this.note = note;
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

    public String getWord() {
        return this.word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMean() {
        return this.mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public String getExamples() {
        return this.examples;
    }

    public void setExamples(String examples) {
        this.examples = examples;
    }

    public String getEn_uk_pron() {
        return this.en_uk_pron;
    }

    public void setEn_uk_pron(String en_uk_pron) {
        this.en_uk_pron = en_uk_pron;
    }

    public String getEn_uk_mp3() {
        return this.en_uk_mp3;
    }

    public void setEn_uk_mp3(String en_uk_mp3) {
        this.en_uk_mp3 = en_uk_mp3;
    }

    public String getEn_us_pron() {
        return this.en_us_pron;
    }

    public void setEn_us_pron(String en_us_pron) {
        this.en_us_pron = en_us_pron;
    }

    public String getEn_us_mp3() {
        return this.en_us_mp3;
    }

    public void setEn_us_mp3(String en_us_mp3) {
        this.en_us_mp3 = en_us_mp3;
    }

    public boolean getFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
