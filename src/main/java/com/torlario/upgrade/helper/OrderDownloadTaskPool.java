/*
 * Builds the chain by linking each pushed task after the tail and numbering tasks from 0 in push
 * order; null tasks are ignored. start runs the whole chain synchronously from the head.
 */
package com.torlario.upgrade.helper;

public class OrderDownloadTaskPool {
    OrderDownloadTask head;
    OrderDownloadTask tail;
    int size = 0;

    public void push(OrderDownloadTask task) {
        if(task==null) return ;
        if (head==null){
            head = task ;
            tail = head ;
        }else{
            tail.mNext = task ;
            tail = task ;
        }
        task.mOrder = size ;
        size +=1 ;
    }

    public void start(){
        if(head != null) {
            head.startDownload();
        }
    }



}
