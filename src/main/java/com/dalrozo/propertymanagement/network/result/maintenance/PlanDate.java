/*
 * Holds one day's plan, finish and overdue counts, with selected as a client-side flag; compareTo
 * orders entries by Day, largest first.
 */
package com.dalrozo.propertymanagement.network.result.maintenance;

import android.support.annotation.NonNull;

public class PlanDate implements Comparable{
    public int Day;
    public int PlanCount;
    public int FinishCount;
    public int OverdueCount;
    public boolean selected;
        @Override
        public int compareTo(@NonNull Object o) {
            PlanDate temp =(PlanDate) o;
            if(temp.Day>Day){
                return 1;
            }else if(temp.Day<Day){
                return -1;
            }else{
                return 0;
            }
        }
    }
